/*
 * Splits a binary infrared file into length-prefixed records and turns them into per-key infrared
 * codes for air conditioners and TVs. A record starts at startPos, and the 2-byte length read at
 * offset 4 counts the whole record, header included, so the next record starts at startPos +
 * length. Walking stops when that length is not positive or would run past the buffer. Air records
 * yield a "2"-prefixed command built from five state bytes at offsets 18–22. TV records yield a
 * key command from the 2-byte index at offset 14 and a flag byte at offset 18. Public methods read
 * a file from the InfraredHelper directory, then build Infrared lists, fill caller maps keyed by
 * command, or look up one air command.
 */
package com.zenlavex.lib.wiwo.infrared;

import android.content.Context;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Infrared;
import com.zenlavex.lib.wiwo.constant.DeviceType;
import com.zenlavex.lib.wiwo.util.CommandUtil;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;
import com.zenlavex.lib.wiwo.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseCommand {
	private static final String TAG = "ParseCommand";

	/**
	 * 空调解析红外命令
	 * 
	 * @param aircommand
	 * @param infrareds
	 * @return
	 * @throws Exception
	 */
	public static byte[] parseAirCommand(String aircommand, byte[] infrareds)
			throws Exception {
		// ir stays null when the inputs are null or empty, or when no record matches, so callers
		// get null for "not found".
		byte[] ir = null;
		if (aircommand != null && infrareds != null && infrareds.length > 0) {
			// 命令格式: "2" + power + mode + wind + windDir + temp
			int mPower = Integer.valueOf(aircommand.substring(1, 2));
			int mMode = Integer.valueOf(aircommand.substring(2, 3));
			int mTemp = Integer.valueOf(aircommand.substring(5));
			int mWind = Integer.valueOf(aircommand.substring(3, 4));
			int mWindDir = Integer.valueOf(aircommand.substring(4, 5));

			int allLenght = infrareds.length;
			LibLog.i(TAG, "parseAirCommand()-mPower[" + mPower + "],mMode["
					+ mMode + "],mTemp[" + mTemp + "],mWind[" + mWind + ","
					+ "mWindDir[" + mWindDir + "],allLenght[" + allLenght + "]");
			int position = 0;
			int startPos = 0;
			int space = 4, length = 0;
			byte[] ircode = null;
			// Each pass handles one record starting at startPos; the header steps below only move
			// position so the state bytes are read at fixed offsets from startPos.
			while (position < allLenght) {
				startPos = position;
				LibLog.d(TAG, "parseAirCommand()-position[" + position
						+ "],startPos[" + startPos + "]");
				space = 4;
				position = position + space;
				length = StringUtil.byte2Int2(infrareds, position);
				// length is counted from startPos, so this rejects a record that would reach past
				// the array; a zero length also stops here, since otherwise position would never
				// advance.
				if (length <= 0 || length > allLenght - startPos) {
					break;
				}

				// These steps skip offsets 6 through 17 and leave position at 18, where the air
				// state bytes begin.
				space = 2;
				position = position + space;
				space = 4;
				position = position + space;
				space = 2;
				position = position + space;
				space = 2;
				position = position + space;
				space = 2;
				position = position + space;
				space = 2;
				position = position + space;

				// Bytes are read unsigned (0–255) and compared with the parsed digits, so a temp
				// byte of 26 matches a command ending in "26".
				int power = infrareds[position] & 0xff;
				space = 1;
				position = position + space;

				int mode = infrareds[position] & 0xff;
				space = 1;
				position = position + space;

				int temp = infrareds[position] & 0xff;
				space = 1;
				position = position + space;

				int wind = infrareds[position] & 0xff;
				space = 1;
				position = position + space;

				int windDir = infrareds[position] & 0xff;
				space = 1;
				position = position + space;
				// This skips offset 23; the next record start comes from length, not from this
				// position.
				space = 1;
				position = position + space;

				LibLog.d(TAG, "parseAirCommand()-length[" + length + "],power["
						+ power + "],mode[" + mode + "],temp[" + temp
						+ "],wind[" + wind + "," + "windDir[" + windDir + "]");
				String inputByte = "";
				int len = 0;
				// Builds a two-digit uppercase hex string of the whole record (byte 0x0A becomes
				// "0A") for the log and for conversion back to bytes.
				for (int i = startPos; i < startPos + length; i++) {
					String hex = Integer.toHexString(infrareds[i] & 0xFF)
							.toUpperCase();
					len = hex.length();
					if (len == 1) {
						hex = "0" + hex;
					}
					inputByte += hex;
				}
				LibLog.i(TAG, "parseAirCommand()-解析得到的红外码:" + inputByte);
				// The first record whose five state bytes all equal the requested values is
				// returned; later records with the same state are never examined.
				if (power == mPower && mode == mMode && temp == mTemp
						&& wind == mWind && windDir == mWindDir) {
					ircode = StringUtil.hexStringToBytes(inputByte);
					LibLog.i(TAG, "parseAirCommand()" + "-------------ir[" + ircode + "]");
					ir = ircode;
					break;
				}
				// The next record begins length bytes after this one's start, however far the
				// field reads advanced.
				position = startPos + length;
				LibLog.d(TAG, "parseAirCommand()-position[" + position + "]");
			}

		}

		return ir;
	}

	/**
	 * Builds one Infrared per air record, holding the command string, the full record bytes and
	 * the device identifiers. It returns null when the device or data is missing, and otherwise a
	 * list that may be empty; context is not read.
	 */
	private static List<Infrared> parseAirInfrareds(Context context,
			byte[] infrareds, Device device) throws Exception {
		LibLog.d(TAG, "parseAirInfrareds()-start");
		if (device == null || (infrareds == null || infrareds.length <= 0)) {
			LibLog.d(TAG, "parseAirInfrareds()-end");
			return null;
		}
		int allLenght = infrareds.length;
		// Records get indexes base, base+1, base+2 and so on, in file order, counted from
		// Tools.getIndex().
		int irIndex = Tools.getIndex();
		int deviceIndex = device.getDeviceIndex();
		String uid = device.getUid();
		int rfid = device.getRfid();

		String commandHead = "2";

		int position = 0;
		int startPos = 0;
		int space = 4, length = 0;
		byte[] ircode = null;
		int no = 0;
		List<Infrared> infraredList = new ArrayList<Infrared>();
		Infrared infrared = null;
		StringBuffer commandBuffer = new StringBuffer();
		while (position < allLenght) {
			startPos = position;
			// 0,1,2,3
			space = 4;
			position = position + space;
			// 4,5取2个字节为红外码长度
			length = StringUtil.byte2Int2(infrareds, position);
			if (length <= 0 || length > allLenght - startPos) {
				break;
			}
			space = 2;

			position = position + space;
			space = 4;
			position = position + space;
			space = 2;
			position = position + space;
			space = 2;
			position = position + space;
			space = 2;
			position = position + space;
			space = 2;
			position = position + space;

			int power = infrareds[position] & 0xff;
			space = 1;

			position = position + space;

			int mode = infrareds[position] & 0xff;
			space = 1;

			position = position + space;

			int temp = infrareds[position] & 0xff;
			space = 1;

			position = position + space;

			int wind = infrareds[position] & 0xff;
			space = 1;

			position = position + space;

			int windDir = infrareds[position] & 0xff;
			space = 1;

			position = position + space;
			space = 1;

			position = position + space;

			// The shared buffer is reset for each record. The values are appended in decimal in
			// the order power, mode, wind, windDir, temp, which differs from the read order. For
			// example, 1, 1, 0, 2, 26 gives "2110226", the layout parseAirCommand reads.
			commandBuffer.setLength(0);
			commandBuffer.append(commandHead);
			commandBuffer.append(power);
			commandBuffer.append(mode);
			commandBuffer.append(wind);
			commandBuffer.append(windDir);
			commandBuffer.append(temp);
			String command = commandBuffer.toString();

			// The copy covers the whole record, header included.
			ircode = Arrays.copyOfRange(infrareds, startPos, startPos + length);
			infrared = new Infrared();
			infrared.setCommand(command);
			infrared.setDeviceIndex(deviceIndex);
			infrared.setIr(ircode);
			infrared.setLength(ircode == null ? 0 : ircode.length);
			infrared.setIrIndex(irIndex + no++);
			infrared.setRfid(rfid);
			infrared.setUid(uid);
			infraredList.add(infrared);
			position = startPos + length;
		}
		LibLog.d(TAG, "parseInfrareds()-end");
		return infraredList;
	}

	/**
	 * Builds Infrared entries for TV records whose key index maps to a command. bytes and device
	 * are dereferenced without checks, so a null throws NullPointerException; context is not read.
	 */
	private static List<Infrared> parseTvInfrareds(Context context,
			byte[] bytes, Device device) throws Exception {
		int allLenght = bytes.length;
		int deviceIndex = device.getDeviceIndex();
		String uid = device.getUid();
		int rfId = device.getRfid();

		int position = 0;
		int startPos = 0;
		int space = 4, packLen = 0;
		int TV_INDEX = 0;
		int ITEM_INDEX = 0;
		int RESERVED0 = 0;
		int no = 0;
		byte[] ir = null;
		String command = null;
		List<Infrared> infraredList = new ArrayList<Infrared>();
		Infrared infrared = null;
		int irIndex = Tools.getIndex();
		int turn = 0;
		while (position < allLenght) {
			startPos = position;
			space = 4;
			position = position + space;
			packLen = StringUtil.byte2Int2(bytes, position);
			if (packLen <= 0 || packLen > allLenght - startPos) {
				break;
			}
			space = 2;

			position = position + space;
			space = 4;

			position = position + space;
			space = 2;

			position = position + space;
			// TV_INDEX at offset 12 is only logged, while ITEM_INDEX at offset 14 selects the key
			// command.
			TV_INDEX = StringUtil.byte2Int2(bytes, position);

			position = position + space;
			ITEM_INDEX = StringUtil.byte2Int2(bytes, position);

			position = position + space;
			space = 2;

			position = position + space;
			// The flag byte at offset 18 is read signed; only whether it is zero matters.
			RESERVED0 = bytes[position];
			space = 1;

			position = position + space;
			space = 1;

			// position moves to the next record before the lookup, so a record with no command
			// still advances the walk.
			position = startPos + packLen;
			// no grows for every record, mapped or not, so indexes start at base+1 and skip
			// numbers where a key has no command.
			no++;
			command = CommandUtil.tvKeynum2Command(ITEM_INDEX);
			LibLog.i(TAG, "saveTvinfraredsToMap()-TV_INDEX=" + TV_INDEX
					+ ",ITEM_INDEX=" + ITEM_INDEX + ",command=" + command
					+ ",position=" + position + ",startPos=" + startPos);
			if (command != null) {
				ir = Arrays.copyOfRange(bytes, startPos, startPos + packLen);

				infrared = new Infrared();
				infrared.setCommand(command);
				infrared.setDeviceIndex(deviceIndex);
				infrared.setIr(ir);
				infrared.setLength(ir == null ? 0 : ir.length);
				infrared.setIrIndex(irIndex + no);
				infrared.setRfid(rfId);
				infrared.setUid(uid);
				// turn here is the value reached so far: records before the first flagged one get
				// 0, and later ones get 1. The loop after the walk evens this out.
				infrared.setTurn(turn);
				infrared.setPreviousStatus(0);
				// turnStatus marks this particular record as flagged (1) or not (0).
				infrared.setTurnStatus(RESERVED0 == 0 ? 0 : 1);
				if (RESERVED0 != 0) {
					turn = 1;
				}
				infraredList.add(infrared);
				LibLog.d(TAG, "saveTvinfraredsToMap()-command=" + command
						+ ",ir=" + StringUtil.bytes2HexString(ir));
			} else {
				LibLog.e(TAG, "saveTvinfraredsToMap()-command为空");
			}

		}
		// If any record was flagged, every entry gets turn 1, so the list-wide value does not
		// depend on record order; both paths return the same list.
		if (turn != 0 && !infraredList.isEmpty()) {
			for (Infrared info : infraredList) {
				info.setTurn(turn);
			}
			return infraredList;
		}
		return infraredList;

	}

	/**
	 * 根据字节数组保存红外码到本地
	 * 
	 * @param deviceType
	 * @param bytes
	 * @param map
	 * @throws Exception
	 */
	private static void saveInfraredsToMap(int deviceType, byte[] bytes,
			Map<String, byte[]> map) throws Exception {
		// A null input returns with map untouched. Otherwise a non-empty map is cleared first, so
		// it ends up holding only this buffer's codes; device types other than air and TV leave it
		// empty.
		LibLog.d(TAG, "saveInfraredsToMap()-start");
		if (bytes == null || map == null) {
			LibLog.e(TAG, "saveInfraredsToMap()-end");
			return;
		} else if (map.size() > 0) {
			map.clear();
		}
		switch (deviceType) {
		case DeviceType.AIR_CONDITION: // 空调
			saveAirInfraredsToMap(bytes, map);
			break;
		case DeviceType.TV: // 电视
			saveTvinfraredsToMap(bytes, map);
			break;

		default:
			break;
		}
		LibLog.d(TAG, "saveInfraredsToMap()-end");
	}

	/**
	 * Uses the same record walk as parseAirInfrareds but stores command to record bytes.
	 */
	private static void saveAirInfraredsToMap(byte[] bytes,
			Map<String, byte[]> map) throws Exception {
		int allLenght = bytes.length;

		String commandHead = "2";
		int position = 0;
		int startPos = 0;
		int space = 4, length = 0;
		byte[] ircode = null;
		StringBuffer commandBuffer = new StringBuffer();
		while (position < allLenght) {
			startPos = position;
			// 0,1,2,3
			space = 4;
			position = position + space;
			// 4,5取2个字节为红外码长度
			length = StringUtil.byte2Int2(bytes, position);
			if (length <= 0 || length > allLenght - startPos) {
				break;
			}
			space = 2;

			position = position + space;
			space = 4;
			position = position + space;
			space = 2;
			position = position + space;
			space = 2;
			position = position + space;
			space = 2;
			position = position + space;
			space = 2;
			position = position + space;

			int power = bytes[position] & 0xff;
			space = 1;

			position = position + space;

			int mode = bytes[position] & 0xff;
			space = 1;

			position = position + space;

			int temp = bytes[position] & 0xff;
			space = 1;

			position = position + space;

			int wind = bytes[position] & 0xff;
			space = 1;

			position = position + space;

			int windDir = bytes[position] & 0xff;
			space = 1;

			position = position + space;
			space = 1;

			position = position + space;

			commandBuffer.setLength(0);
			commandBuffer.append(commandHead);
			commandBuffer.append(power);
			commandBuffer.append(mode);
			commandBuffer.append(wind);
			commandBuffer.append(windDir);
			commandBuffer.append(temp);
			String command = commandBuffer.toString();

			ircode = Arrays.copyOfRange(bytes, startPos, startPos + length);

			// Duplicate commands overwrite, so the last record with a given state wins.
			map.put(command, ircode);
			position = startPos + length;
			LibLog.d(TAG, "saveInfraredsToSQLite()-command[" + command + "]," +
					"ir[" + StringUtil.bytesToHexString(ircode) + "]");
		}
	}

	/**
	 * TV records with a zero flag byte go into map keyed by command. Flagged records go into
	 * turnIrsMap, which is local and only logged, so they never reach the caller. Records whose
	 * key has no command are skipped.
	 */
	private static void saveTvinfraredsToMap(byte[] bytes,
			Map<String, byte[]> map) throws Exception {
		int allLenght = bytes.length;

		int position = 0;
		int startPos = 0;
		int space = 4, packLen = 0;
		int TV_INDEX = 0;
		int ITEM_INDEX = 0;
		int RESERVED0 = 0;
		byte[] ir = null;
		String command = null;
		Map<String, byte[]> turnIrsMap = new HashMap<String, byte[]>();
		while (position < allLenght) {
			startPos = position;
			space = 4;
			position = position + space;
			packLen = StringUtil.byte2Int2(bytes, position);
			if (packLen <= 0 || packLen > allLenght - startPos) {
				break;
			}
			space = 2;

			position = position + space;
			space = 4;

			position = position + space;
			space = 2;

			position = position + space;
			TV_INDEX = StringUtil.byte2Int2(bytes, position);

			position = position + space;
			ITEM_INDEX = StringUtil.byte2Int2(bytes, position);

			position = position + space;
			space = 2;

			position = position + space;
			RESERVED0 = bytes[position];
			space = 1;

			position = position + space;
			space = 1;

			position = startPos + packLen;
			command = CommandUtil.tvKeynum2Command(ITEM_INDEX);
			LibLog.i(TAG, "saveTvinfraredsToMap()-TV_INDEX=" + TV_INDEX
					+ ",ITEM_INDEX=" + ITEM_INDEX + ",command=" + command
					+ ",position=" + position + ",startPos=" + startPos);
			if (command != null) {
				ir = Arrays.copyOfRange(bytes, startPos, startPos + packLen);

				if (RESERVED0 == 0) {
					map.put(command, ir);
				} else {
					turnIrsMap.put(command, ir);
				}
				LibLog.d(TAG, "saveTvinfraredsToMap()-command=" + command
						+ ",ir=" + StringUtil.bytes2HexString(ir));
			} else {
				LibLog.e(TAG, "saveTvinfraredsToMap()-command为空");
			}

		}
		LibLog.i(TAG, "saveTvinfraredsToMap()-irMaps=" + map);
		LibLog.d(TAG, "saveTvinfraredsToMap()-turnIrsMap=" + turnIrsMap);

	}

	/**
	 * Reads the named file from InfraredHelper's directory and splits its TV records into irMaps
	 * (flag byte zero) and irTurnMaps (non-zero). Neither map is cleared first, and a later record
	 * with the same command replaces an earlier one. A missing or unreadable file is printed and
	 * leaves the maps as they were; other exceptions propagate.
	 */
	public static void saveTvinfraredsToMap(Context context, String fileName,
			Map<String, byte[]> irMaps, Map<String, byte[]> irTurnMaps)
			throws Exception {

		// initDir is called before getDir, the same order every file reader here follows.
		InfraredHelper mInfraredHelper = new InfraredHelper();
		mInfraredHelper.initDir(context);
		String dir = mInfraredHelper.getDir(context);
		LibLog.d(TAG, "parseInfraredsByFile()-filaName[" + fileName + "]" +
				"dir["
				+ dir + "]");

		File file;
		try {
			file = new File(dir, fileName);
			FileInputStream inputStream = new FileInputStream(file);
			// The buffer is sized by available() and filled by a single read call; the walk below
			// treats that buffer as the whole file.
			byte[] infrareds = new byte[inputStream.available()];
			inputStream.read(infrareds);
			inputStream.close();
			int allLenght = infrareds.length;

			int position = 0;
			int startPos = 0;
			int space = 4, packLen = 0;
			int TV_INDEX = 0;
			int ITEM_INDEX = 0;
			int RESERVED0 = 0;
			byte[] ir = null;
			String command = null;
			while (position < allLenght) {
				startPos = position;
				space = 4;
				position = position + space;
				packLen = StringUtil.byte2Int2(infrareds, position);
				if (packLen <= 0 || packLen > allLenght - startPos) {
					break;
				}
				space = 2;

				position = position + space;
				space = 4;

				position = position + space;
				space = 2;

				position = position + space;
				TV_INDEX = StringUtil.byte2Int2(infrareds, position);

				position = position + space;
				ITEM_INDEX = StringUtil.byte2Int2(infrareds, position);

				position = position + space;
				space = 2;

				position = position + space;
				RESERVED0 = infrareds[position];
				space = 1;

				position = position + space;
				space = 1;

				position = startPos + packLen;
				command = CommandUtil.tvKeynum2Command(ITEM_INDEX);
				LibLog.i(TAG, "saveTvinfraredsToMap()-TV_INDEX=" + TV_INDEX
						+ ",ITEM_INDEX=" + ITEM_INDEX + ",command=" + command
						+ ",position=" + position + ",startPos=" + startPos);
				if (command != null) {
					ir = Arrays
							.copyOfRange(infrareds, startPos, startPos
									+ packLen);

					if (RESERVED0 == 0) {
						irMaps.put(command, ir);
					} else {
						irTurnMaps.put(command, ir);
					}
					LibLog.d(TAG, "saveTvinfraredsToMap()-command=" + command
							+ ",ir=" + StringUtil.bytes2HexString(ir));
				} else {
					LibLog.e(TAG, "saveTvinfraredsToMap()-command为空");
				}

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		LibLog.i(TAG, "saveTvinfraredsToMap()-irMaps=" + irMaps);
		LibLog.d(TAG, "saveTvinfraredsToMap()-irTurnMaps=" + irTurnMaps);

	}

	/**
	 * 根据文件保存红外码到本地
	 * 
	 * @param deviceType
	 * @param filename
	 * @param map
	 */
	public static void saveInfraredToMap(Context context, int deviceType,
			String filename, Map<String, byte[]> map) {
		// A null context, filename or map is logged and the call returns with map untouched.
		if (context == null || filename == null || map == null) {
			LibLog.e(TAG, "saveInfraredToMap()-context=" + context + "," +
					"filename=" + filename + "," +
					"irMaps=" + map);
			return;
		}

		InfraredHelper mInfraredHelper = new InfraredHelper();
		mInfraredHelper.initDir(context);
		String dir = mInfraredHelper.getDir(context);
		LibLog.d(TAG, "saveInfraredToMap()-filename[" + filename + "]" +
				"dir["
				+ dir + "]");

		File file;
		try {
			file = new File(dir, filename);
			FileInputStream inputStream = new FileInputStream(file);
			byte[] infrareds = new byte[inputStream.available()];
			inputStream.read(infrareds);
			inputStream.close();

			// Parse errors are printed, not thrown, so the caller cannot tell a failure from a
			// short result; map may already be cleared or partly filled at that point.
			try {
				saveInfraredsToMap(deviceType, infrareds, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据文件解析红外码
	 * 
	 * @param device
	 */
	public static List<Infrared> parseInfraredsByFile(Context context,
			Device device) {
		// Returns null when the file cannot be read, when parsing throws, or when the device type
		// is neither air conditioner nor TV. device must be non-null, because getFilename is
		// called outside the try.
		InfraredHelper mInfraredHelper = new InfraredHelper();
		mInfraredHelper.initDir(context);
		String dir = mInfraredHelper.getDir(context);
		String filename = device.getFilename();
		LibLog.d(TAG, "parseInfraredsByFile()-device[" + device + "]" + "dir["
				+ dir + "]");
		List<Infrared> infraredList = null;
		File file;
		try {
			file = new File(dir, filename);
			FileInputStream inputStream = new FileInputStream(file);
			byte[] infrareds = new byte[inputStream.available()];
			inputStream.read(infrareds);
			inputStream.close();

			try {
				// There is no default case, so other device types leave infraredList null.
				switch (device.getDeviceType()) {
				case DeviceType.AIR_CONDITION: { // 空调
					infraredList = parseAirInfrareds(context, infrareds,
							device);
					break;
				}
				case DeviceType.TV: { // 电视
					infraredList = parseTvInfrareds(context, infrareds,
							device);
					break;
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return infraredList;
	}

	/**
	 * 二进制码流解析成红外码列表
	 * 
	 * @param bytes
	 * @return
	 * @throws Exception
	 */
	public static List<byte[]> obtainFileInfrareds(byte[] bytes)
			throws Exception {
		// Splits the stream into one byte array per record using the same length rule, without
		// reading any fields. Null or empty input gives an empty list, never null.
		List<byte[]> irlist = new ArrayList<byte[]>();
		byte[] ir = null;
		if (bytes != null && bytes.length > 0) {
			int allLenght = bytes.length;
			int position = 0;
			// space is never changed here, so every length is read at startPos + 4.
			int space = 4, length = 0;
			String inputByte = null;
			int len = 0;
			while (position < allLenght) {
				int startPos = position;
				position = position + space;

				length = StringUtil.byte2Int2(bytes, position);
				if (length <= 0 || length > allLenght - startPos) {
					break;
				}
				inputByte = "";
				len = 0;
				// Each record passes through an uppercase two-digit hex string and back via
				// hexStringToBytes, giving one list entry per record in file order.
				for (int i = 0; i < length; i++) {
					String hex = Integer.toHexString(bytes[startPos + i] & 0xFF)
							.toUpperCase();
					len = hex.length();
					if (len == 1) {
						hex = "0" + hex;
					}
					inputByte += hex;
				}
				ir = StringUtil.hexStringToBytes(inputByte);
				irlist.add(ir);
				position = startPos + length;
			}
		}
		return irlist;
	}

}
