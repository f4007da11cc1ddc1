package com.zenlavex.lib.wiwo.infrared;

/**
 * 机顶盒遥控器内置红外码 (device type 20, commands "360000" to "360008").
 * The codes are built by InfraredCode.pulseDistanceRecord from the address and command bytes
 * below. These values were assigned for this table (address 0x5A, commands 0x10 to 0x18 by key
 * number); they are not captured from any real remote. To drive a particular box, learn its
 * remote's keys with InfraredLearn and put their address and command bytes here.
 */
public class MiRemoteCode {
	private static final int ADDRESS = 0x5A;
	/** Command byte per key; the key number is the command's last digit. */
	private static final int[] KEYS = { 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18 };
	private static final String PREFIX = "36000";

	/**
	 * Returns a new array each call, or null for a command outside this table.
	 */
	public static byte[] getCode(String command) {
		return InfraredCode.tableCode(PREFIX, ADDRESS, KEYS, command);
	}
}
