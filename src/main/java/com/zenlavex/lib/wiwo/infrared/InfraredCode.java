package com.zenlavex.lib.wiwo.infrared;

import com.zenlavex.lib.wiwo.constant.DeviceType;
import com.zenlavex.lib.wiwo.util.CommandUtil;
import com.zenlavex.lib.wiwo.util.StringUtil;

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
			case DeviceType.MI:
				codes = MiRemoteCode.getCode(command);
				break;
				
			case DeviceType.APPLE_TV:
				codes = AppleTvCode.getCode(command);
				break;
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return codes;
	}

	/**
	 * The code of a built-in table's key: command is prefix plus the key number, which indexes the
	 * command bytes in keys. Null for a command outside the table.
	 */
	static byte[] tableCode(String prefix, int address, int[] keys, String command) {
		if (command == null || command.length() != prefix.length() + 1 || !command.startsWith(prefix)) {
			return null;
		}
		int key = command.charAt(prefix.length()) - '0';
		if (key < 0 || key >= keys.length) {
			return null;
		}
		return pulseDistanceRecord(address, keys[key], key);
	}

	/** Header bytes before the pulse train, as in the code files that ParseCommand reads. */
	static final int RECORD_HEADER = 24;

	/**
	 * Builds one frame of the common 32-bit pulse-distance (NEC) protocol, 38 kHz carrier, as a
	 * record in the layout ParseCommand reads: record length at 4, key number at 14, toggle flag at
	 * 18 (always 0), then mark/space durations in microseconds, 2 bytes each: 9000/4500 leader, 32
	 * bits sent LSB first as address, ~address, command, ~command (0 = 560/560, 1 = 560/1690), and
	 * a closing 560 mark.
	 */
	static byte[] pulseDistanceRecord(int address, int command, int keyNum) {
		int[] frame = { address & 0xff, ~address & 0xff, command & 0xff, ~command & 0xff };
		int[] durations = new int[2 + 32 * 2 + 1];
		int n = 0;
		durations[n++] = 9000;
		durations[n++] = 4500;
		for (int value : frame) {
			for (int bit = 0; bit < 8; bit++) {
				durations[n++] = 560;
				durations[n++] = ((value >> bit) & 1) == 1 ? 1690 : 560;
			}
		}
		durations[n++] = 560;
		byte[] record = new byte[RECORD_HEADER + durations.length * 2];
		StringUtil.intTobyte2(record, record.length, 4);
		StringUtil.intTobyte2(record, keyNum, 14);
		for (int i = 0; i < durations.length; i++) {
			StringUtil.intTobyte2(record, durations[i], RECORD_HEADER + i * 2);
		}
		return record;
	}

}
