package com.zenlavex.lib.wiwo.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.lib.wiwo.util.LibLog;

/**
 * 
 * <p>
 * DESC
 * </p>
 * 保存网关的重连状态<br/>
 */
public class ReconnectCache {
	/**
	 * Values are stored under "reconnect" + uid in the "wiwo2" preferences. A uid that was never
	 * set reads back as FREE.
	 */
	public static final int FREE = -1;//空闲中
	public static final int RECONNECTING_UDP = 0;// 尝试UDP连接
	public static final int RECONNECTING_TCP = 1;// TCP连接中

	/**
	 * The tag takes its name from SocketModelCahce, so this class's log lines appear under that
	 * tag.
	 */
	private static final String TAG = SocketModelCahce.class.getSimpleName();
	private static final String KEY = "reconnect";
	/**
	 * 
	 * <p>DESC</p>设置连接的状态<br/>
	 * @param context 上下文
	 * @param uid 网关uid
	 * @param status 状态参数
	 * @see {@link ReconnectCache#FREE}
	 * {@link ReconnectCache#RECONNECTING_TCP}
	 * {@link ReconnectCache#RECONNECTING_UDP}
	 */
	public static synchronized void setReconnectStatus(Context context, String uid, int status) {
		LibLog.d(TAG, "setReconnectStatus()-uid="+uid+",status="+status);
		SharedPreferences sp = context.getSharedPreferences("wiwo2", Context.MODE_PRIVATE);//创建SharedPreferences实例，Mode用私有
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(KEY+uid, status);//设置键值对的属性值
		editor.commit();
	}

	/**
	 * 
	 * <p>DESC</p>获取网关重连Model<br/>
	 * @param context context
	 * @param uid 网关UID
	 * @return 返回重连状态
	 */
	public static synchronized int getModel(Context context,String uid){
		SharedPreferences sp= context.getSharedPreferences("wiwo2", Context.MODE_PRIVATE);//创建SharedPreferences实例，Mode用私有
		return sp.getInt(KEY+uid, FREE);//通过键，获取值
	}
	
	/**
	 * 
	 * <p>DESC</p>是否正在重连<br/>
	 * @param context context
	 * @param uid 网关UID
	 * @return 正在重连返回true,否则返回false
	 */
	public static synchronized boolean isReconnecting(Context context,String uid){
		if(getModel(context,uid)==RECONNECTING_TCP){
			return true;
		}
		return false;
	}

	/**
	 * 
	 * <p>DESC</p>清空重连状态<br/>
	 * @param context 上下文对象
	 */
	public static synchronized void clearReconnectStatus(final Context context) {
		LibLog.d(TAG, "clearReconnectStatus()");
		if (context == null) return;
		//创建SharedPreferences实例，Mode用私有
		SharedPreferences sp = context.getSharedPreferences("wiwo2", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();//清除所有数据
		editor.commit();
	}
}
