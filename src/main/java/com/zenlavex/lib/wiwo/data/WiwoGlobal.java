/*
 * Holds process-wide static state: a session id kept in memory and mirrored to SessionIdCache, two
 * string-keyed maps, and an exit flag.
 */
package com.zenlavex.lib.wiwo.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class WiwoGlobal {

	public static int sessionId;

	public static Map<String, String> ipsMap = new HashMap<String, String>();
	public static Map<String, Integer> timeMap = new HashMap<String, Integer>();
	
	/**
	 * 是否退出了应用。
	 */
	public static boolean isExitApp = false;
	
	public static void setSessinoId(Context context,int id) {
		sessionId = id;
		SessionIdCache.saveSessionId(context, id);
	}

	public static int getSessionId(Context context){
		int id = sessionId;
		// A value of 0 or below counts as unset, so the id is read back from SessionIdCache; the
		// value read is returned but not stored into sessionId.
		if(sessionId <= 0){
			id = SessionIdCache.getSessionId(context);
		}
		return id;
	}
}
