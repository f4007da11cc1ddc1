package com.zenlavex.lib.wiwo.infrared;

import com.zenlavex.lib.wiwo.util.CommandUtil;

public class InfraredCode {
	
	/**
	 * Returns null for a null command, an unhandled device type, or any exception while resolving
	 * the code.
	 */
	public static byte[] getCode(String command){
		byte[] codes = null;
		if(command == null){
			return codes;
		}
		
		try {
			final int deviceType = CommandUtil.getDeviceTypeByCommand(command);
			switch (deviceType) {
			// Only device types 20 and 21 have built-in code tables; every other type yields null.
			case 20:
				codes = MiRemoteCode.getCode(command);
				break;
				
			case 21:
				codes = AppleTvCode.getCode(command);
				break;
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return codes;
	}

}
