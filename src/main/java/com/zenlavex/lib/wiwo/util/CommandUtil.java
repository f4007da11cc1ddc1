/*
 * Translates between infrared command strings and the numbers the app uses for them.
 * getDeviceTypeByCommand reads a command's leading digits to pick a DeviceType constant.
 * tvKeynum2Command and command2TvKeynum are a matched pair of lookup tables between TV key numbers
 * and six-digit TV commands. Each of the 26 TV commands starts with "3101", so
 * getDeviceTypeByCommand classes any command from tvKeynum2Command as DeviceType.TV.
 */
package com.zenlavex.lib.wiwo.util;

import com.zenlavex.lib.wiwo.constant.DeviceType;

/**
 * 指令工具类
 */
public class CommandUtil {

	/**
	 * 根据指令获取 设备类型
	 * 
	 * @param command
	 *            指令
	 * @return
	 */
	public static int getDeviceTypeByCommand(String command) {
		// 0 is returned for null input, input of three characters or fewer, and any unrecognised
		// prefix.
		int deviceType = 0;
		// Requiring more than three characters also keeps the four-character substring in the
		// fallback branch within bounds.
		if (command != null && command.length() > 3) {
			String head = command.substring(0, 3);

			// Three-digit heads are tested first, so a command like "3110..." is classed as air
			// conditioning before the four-digit TV and set-top-box heads are tried.
			if (head.equals("311")) {
				deviceType = DeviceType.AIR_CONDITION;
			} else if (head.equals("330"))
				 {
				deviceType = DeviceType.DVD;
			} else if (head.equals("340")) {
				deviceType = DeviceType.SOUND;
			}else if(head.equals("350")){
				deviceType = DeviceType.APPLE_TV;
			}else if(head.equals("360")){
				deviceType = DeviceType.MI;
			}else{
				// Only reached when no three-digit head matched; for example "310111" has head
				// "310", falls through, and its four-digit head "3101" yields DeviceType.TV.
				head = command.substring(0, 4);
				if (head.equals("3101")) {
					deviceType = DeviceType.TV;
				}else if (head.equals("3102")) {
					deviceType = DeviceType.STB;
				} 
				
			}
		}

		return deviceType;
	}

	/**
	 * keynum 转 电视指令
	 * 
	 * @param keynum
	 * @return
	 */
	public static String tvKeynum2Command(int keynum) {
		String command = null;
		// Key numbers outside 0 to 37 have no case and return null. So do the gaps 1 to 3, 16 to
		// 23 and 30 inside that range.
		if (keynum >= 0 && keynum <= 37) {
			switch (keynum) {
			case 0:
				command = "310111";
				break;
			case 4:
				command = "310131";
				break;
			case 5:
				command = "310101";
				break;
			case 6:
				command = "310102";
				break;
			case 7:
				command = "310103";
				break;
			case 8:
				command = "310104";
				break;
			case 9:
				command = "310105";
				break;
			case 10:
				command = "310106";
				break;
			case 11:
				command = "310107";
				break;
			case 12:
				command = "310108";
				break;
			case 13:
				command = "310109";
				break;
			case 14:
				command = "310118";
				break;
			case 15:
				command = "310100";
				break;
			case 24:
				command = "310129";
				break;
			case 25:
				command = "310120";
				break;
			case 26:
				command = "310121";
				break;
			case 27:
				command = "310122";
				break;
			case 28:
				command = "310123";
				break;
			case 29:
				command = "310119";
				break;
			case 31:
				command = "310126";
				break;
			case 32:
				command = "310124";
				break;
			case 33:
				command = "310113";
				break;
			case 34:
				command = "310114";
				break;
			case 35:
				command = "310115";
				break;
			case 36:
				command = "310116";
				break;
			case 37:
				command = "310112";
				break;

			default:
				break;
			}

		}
		return command;
	}
	
	/**
	 * Inverse of tvKeynum2Command: each of its 26 commands maps back to the same key number, e.g.
	 * "310101" gives 5, and null, empty or any other string gives -1.
	 */
	public static int command2TvKeynum(String command){
		int keyNum = -1;
		if (command==null || command.length() == 0){
			return keyNum;
		}
		// Matching is exact, so a command with surrounding spaces or extra digits returns -1.
		if ("310111".equals(command)) {
			keyNum = 0;
		} else if ("310131".equals(command)) {
			keyNum = 4;
		} else if ("310101".equals(command)) {
			keyNum = 5;
		} else if ("310102".equals(command)) {
			keyNum = 6;
		} else if ("310103".equals(command)) {
			keyNum = 7;
		} else if ("310104".equals(command)) {
			keyNum = 8;
		} else if ("310105".equals(command)) {
			keyNum = 9;
		} else if ("310106".equals(command)) {
			keyNum = 10;
		} else if ("310107".equals(command)) {
			keyNum = 11;
		} else if ("310108".equals(command)) {
			keyNum = 12;
		} else if (("310109").equals(command)) {
			keyNum = 13;
		} else if ("310118".equals(command)) {
			keyNum = 14;
		} else if ("310100".equals(command)) {
			keyNum = 15;
		} else if ("310129".equals(command)) {
			keyNum = 24;
		} else if ("310120".equals(command)) {
			keyNum = 25;
		} else if ("310121".equals(command)) {
			keyNum = 26;
		} else if ("310122".equals(command)) {
			keyNum = 27;
		} else if ("310123".equals(command)) {
			keyNum = 28;
		} else if ("310119".equals(command)) {
			keyNum = 29;
		} else if ("310126".equals(command)) {
			keyNum = 31;
		} else if ("310124".equals(command)) {
			keyNum = 32;
		} else if ("310113".equals(command)) {
			keyNum = 33;
		} else if ("310114".equals(command)) {
			keyNum = 34;
		} else if ("310115".equals(command)) {
			keyNum = 35;
		} else if ("310116".equals(command)) {
			keyNum = 36;
		} else if ("310112".equals(command)) {
			keyNum = 37;
		}
		return keyNum;
	}

}
