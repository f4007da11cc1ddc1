/*
 * Persists one int session id in the private "wiwo2" preferences file, the same file
 * ReconnectCache writes reconnect states to; its clearReconnectStatus empties that whole file,
 * removing the session id too.
 */
package com.zenlavex.lib.wiwo.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.lib.wiwo.util.LibLog;

/**
 * 
 * <p>
 * DESC
 * </p>
 * 用来保存sessionId<br/>
 */
public class SessionIdCache {
	private static final String TAG = SessionIdCache.class.getSimpleName();
	private final static String SESSIONID = "sessionId";

	/**
	 * 保存sessionid
	 */
	public static void saveSessionId(Context context, int sessionId) {
		LibLog.d(TAG, "saveSessionId()-sessionId="+sessionId);
		if (context == null) return;
		SharedPreferences sp = context.getSharedPreferences("wiwo2", Context.MODE_PRIVATE);//创建SharedPreferences实例，Mode用私有
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SESSIONID, sessionId);
		editor.commit();
	}


	/**
	 * 获取sessionid
	 */
	public static int getSessionId(Context context) {
		if (context == null) return 0;
		
		SharedPreferences sp = context.getSharedPreferences("wiwo2", Context.MODE_PRIVATE);//创建SharedPreferences实例，Mode用私有
		// Returns 0 when no id was saved or when context is null.
		return sp.getInt(SESSIONID, 0);//通过键，获取值
		
	}
	
}
