/*
 * Helpers for control commands: a random id source, and a copier that stamps the current session
 * id from WiwoGlobal into a command byte array.
 */
package com.zenlavex.lib.wiwo.util;

import android.content.Context;

import com.zenlavex.lib.wiwo.data.WiwoGlobal;

public class ControlTools {

	private static final String TAG = "ControlTools";

	// 获取一个随机数
	public static int getRandomId() {
		// Math.random is in [0, 1), so the sum lies in [1, 65535) and the cast truncates it to 1
		// through 65534.
		int random = (int) (Math.random() * 65534 + 1);
		LibLog.d(TAG, "getRandomId()-random["+random+"]");
		return random;
	}

	/**
	 * 更新控制命令里的sessionId：ControlCmd[18]~ControlCmd[21]
	 * 
	 * @param context
	 * @param oldCmd
	 * @return
	 */
	public static byte[] updateSessionId(Context context, byte[] oldCmd) {
		// null is returned when the command is null, empty or shorter than 22 bytes, or when the
		// stored session id is negative. Otherwise a new array is returned and oldCmd is left
		// unchanged.
		byte[] newCmd = null;
		if (oldCmd != null && oldCmd.length > 0) {
			int len = oldCmd.length;
			if (len >= 22) {
				int nowSession = WiwoGlobal.getSessionId(context);
				if (nowSession >= 0) {
					newCmd = new byte[len];
					byte[] sessionId = Tools.itoReverseb(nowSession, 4);
					for (int i = 0; i < len; i++) {
						// Bytes 18 to 21 take indexes 0 to 3 of the four-byte session id encoding,
						// and every other byte is copied as is.
						if (i >= 18 && i <= 21) {
							newCmd[i] = sessionId[i - 18];
						} else {
							newCmd[i] = oldCmd[i];
						}
					}
				}
			}
		}
		return newCmd;
	}
}
