/*
 * Logging wrapper: when showLog is true, each level sends "TAG --> msg" to one optional listener
 * and then writes to android.util.Log.
 */
package com.zenlavex.lib.wiwo.util;

import android.util.Log;

public class LibLog {
	/**
	 * Static, so a single listener is shared by the whole process. Registering again replaces the
	 * previous one.
	 */
	private static LogListener mLogListener;
	
	/**
	 * An instance method that sets the static listener, so the caller needs a LibLog object even
	 * though the logging calls are static.
	 */
	public void registerLogListener(LogListener logListener) {
		mLogListener = logListener;
	}
	
	/**
	 * Turning this off stops both the listener callback and the platform log call.
	 */
	public static boolean showLog = true;
	
	public static void d(String TAG, String msg){
		if(showLog){
			callBack(TAG + " --> " + msg);
			Log.d(TAG, msg);
		}
	}
	
	public static void i(String TAG, String msg){
		if(showLog){
			callBack(TAG + " --> " + msg);
			Log.i(TAG, msg);
		}
	}
	
	public static void w(String TAG, String msg){
		if(showLog){
			callBack(TAG + " --> " + msg);
			Log.w(TAG, msg);
		}
	}
	
	public static void e(String TAG, String msg){
		if(showLog){
			callBack(TAG + " --> " + msg);
			Log.e(TAG, msg);
		}
	}
	
	private static void callBack(String msg) {
		if(mLogListener != null){
			mLogListener.onLog(msg);
		}
	}
	
	public interface LogListener {
		/**
		 * 回调方法，传出输出的log
		 * @param msg
		 */
		public void onLog(String msg);
	}
	
}
