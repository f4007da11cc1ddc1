package com.zenlavex.lib.wiwo.infrared;

/**
 * 播放盒遥控器内置红外码 (device type 21, commands "350000" to "350006").
 * The codes are built by InfraredCode.pulseDistanceRecord from the address and command bytes
 * below. These values were assigned for this table (address 0xA6, commands 0x20 to 0x26 by key
 * number); they are not captured from any real remote. To drive a particular box, learn its
 * remote's keys with InfraredLearn and put their address and command bytes here.
 */
public class AppleTvCode {
	private static final int ADDRESS = 0xA6;
	/** Command byte per key; the key number is the command's last digit. */
	private static final int[] KEYS = { 0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26 };
	private static final String PREFIX = "35000";

	/**
	 * Returns a new array each call, or null for a command outside this table.
	 */
	public static byte[] getCode(String command) {
		return InfraredCode.tableCode(PREFIX, ADDRESS, KEYS, command);
	}
}
