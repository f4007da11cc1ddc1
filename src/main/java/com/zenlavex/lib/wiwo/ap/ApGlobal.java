/*
 * Holds static state shared by the AP classes; APBaseModel sets the current action.
 */
package com.zenlavex.lib.wiwo.ap;

public class ApGlobal {
	// 是否退出
	public static boolean isExit = false;
	// 当前的广播标记
	public static String currentBroadcastAction;
}
