package com.zenlavex.lib.wiwo.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.NetUtil;

import java.util.List;

/**
 * 
 * <p>DESC</p>获取连接的模式<br/>
 */
public class SocketModelCahce {
	/**
	 * Modes are kept in the "wiwo" file, keyed by the raw uid. A uid with no saved value falls
	 * back to UDP.
	 */
	private static final String TAG = SocketModelCahce.class.getSimpleName();
	public static final int UDP = 1;
	public static final int TCP = 2;
	
	
	/**
	 * 
	 * <p>DESC</p>保存Socket连接模式<br/>
	 * @param context Context
	 * @param uid 网关UID
	 * @param model 连接模式
	 */
	public static void saveModel(Context context,String uid,int model){
		LibLog.d(TAG, "saveModel()-uid="+uid+",model="+model);
		SharedPreferences sp = context.getSharedPreferences("wiwo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(uid, model);
		editor.commit();
	}
	
	/**
	 * 
	 * <p>DESC</p>批量保存，模式相同<br/>
	 * @param context Context
	 * @param uid String[] 网关UID的数据
	 * @param model 连接模式
	 */
	public static void saveModels(Context context,String[] uid,int model){
		LibLog.d(TAG, "saveModels()-model="+model);
		SharedPreferences sp = context.getSharedPreferences("wiwo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A null array or list throws here. The same applies to a context of null, since none of
		// the save methods check for it.
		for(String str:uid){
			editor.putInt(str, model);
		}
		editor.commit();
	} 
	
	/**
	 * 
	 * <p>DESC</p>批量保存，保存网关的列表<br/>
	 * @param context Context
	 * @param sockets 网关列表
	 * @param model 连接模式
	 */
	public static void saveModels(Context context,List<Gateway> sockets,int model){
		LibLog.d(TAG, "saveModels()");
		SharedPreferences sp = context.getSharedPreferences("wiwo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		for(Gateway socket:sockets){
			editor.putInt(socket.getUid(), model);
		}
		editor.commit();
	}
	
	
	/**
	 * 
	 * <p>DESC</p>根据uid获取Socket连接模式<br/>
	 * @param context Context
	 * @param uid 网关UID
	 * @return 连接模式
	 */
	public static int getModel(Context context,String uid){
		if(context==null||uid==null){
			return UDP;
		}
		SharedPreferences sp = context.getSharedPreferences("wiwo", Context.MODE_PRIVATE);
		// getSharedPreferences is not expected to return null, so in practice the network check
		// below never runs.
		if(sp==null){
			if(NetUtil.checkNetNew(context)==0){
				return UDP;
			}
			return TCP;
		}
		return sp.getInt(uid, UDP);//默认UDP
		
	}
	
}
