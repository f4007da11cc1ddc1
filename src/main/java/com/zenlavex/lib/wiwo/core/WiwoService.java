/*
 * Android service that owns one non-blocking UDP channel on Constant.SOCKET_PORT, shares it with
 * WiwoSocket and a NioReceiveThread, and runs a HeartbeatTask. onCreate binds the channel, starts
 * both threads and registers two receivers: mReceiver for the app's own flag broadcasts, and a
 * WiwoReceiver for connectivity and screen events, where a network change or screen-on reconnects
 * every gateway uid stored by GatewayDao. onDestroy reverses this, updates the cached user's login
 * flags, clears the shared maps and closes the channel. The channel is static, so it outlives one
 * service instance until closeSocket runs.
 */
package com.zenlavex.lib.wiwo.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.IBinder;

import com.zenlavex.lib.wiwo.bo.UserInfo;
import com.zenlavex.lib.wiwo.broadcast.WiwoReceiver;
import com.zenlavex.lib.wiwo.constant.Constant;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.UserInfoCache;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.model.HeartbeatTask;
import com.zenlavex.lib.wiwo.model.Reconnect;
import com.zenlavex.lib.wiwo.net.NioReceiveThread;
import com.zenlavex.lib.wiwo.net.WiwoSocket;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * wifi子系统服务类
 *
 */
public class WiwoService extends Service implements WiwoReceiver.NetChangedListener, WiwoReceiver.ScreenChangedListener{

	public static final String TAG = "WiwoService";
	/** 我的类名 */
	public static final String ME = "WiwoService";
	
	/**
	 * Kept as a field so the anonymous receiver and async tasks can reach the service; onDestroy
	 * sets it to null.
	 */
	public Context context = this;
	private NioReceiveThread nioReceiveThread;
	private WiwoReceiver wiwoReceiver;

	//开始发送心跳包
	public static final int START_HEARTBEET_FLAG = 1;
	
	//退出app
	public static final int EXIT_APP_FLAG = 2;
	
	public static final int Type = 1;
	
	public static String Name;
	public static String Pwd;
	
	/**
	 * Static and shared across the process; emptied when the service is destroyed.
	 */
	public static final Map<String,Integer> DEVICE_STATUS_MAP = new HashMap<String, Integer>();
	
	/**
	 * Static, so a channel left by an earlier instance can still be here when onCreate runs and
	 * must be closed before the same port is bound again.
	 */
	private static DatagramChannel mReceiveChannel = null;
	
	private HeartbeatTask heartbeatTask;
	
	@Override
	public void onCreate() {
		super.onCreate();
		LibLog.d(ME, "onCreate()");
		// Closing first releases the port if a previous channel still holds it.
		closeSocket();
		try {
			bindSocket();
		} catch (IOException e) {
			// One retry after closing; if the second bind also fails, only the stack trace is
			// printed and startup continues.
			closeSocket(); //关闭socket
			try {
				bindSocket();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		// The same channel goes to the sender and the receive thread, so both use one local port.
		WiwoSocket.setSocketChannel(mReceiveChannel);
		nioReceiveThread = new NioReceiveThread(context, mReceiveChannel);
		nioReceiveThread.start();
		
		BroadcastUtil.recBroadcast(mReceiver, context, ME);
		wiwoReceiver = new WiwoReceiver(this);
		wiwoReceiver.setOnNetChangedListener(this);
		wiwoReceiver.setOnScreenChangedListener(this);
		IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Priority 1000 asks to receive these broadcasts ahead of lower-priority receivers.
        filter.setPriority(1000);
        registerReceiver(wiwoReceiver, filter);
        
        // Any earlier heartbeat thread is interrupted before a new one starts, so this instance
        // keeps at most one.
        if(heartbeatTask != null){
			try {
				heartbeatTask.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
			heartbeatTask = null;
		}
        heartbeatTask = new HeartbeatTask(this);
		heartbeatTask.start();
	}
	
	/**
	 * 关闭Socket
	 */
	private void closeSocket(){
		if(mReceiveChannel != null){
			try {
				mReceiveChannel.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				mReceiveChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 绑定Socket
	 * @throws IOException
	 */
	private void bindSocket() throws IOException{
		mReceiveChannel = DatagramChannel.open();
		
		if(mReceiveChannel != null){
			  // In non-blocking mode a read on this channel returns immediately when no datagram
			  // is waiting.
			  mReceiveChannel.configureBlocking(false);  
			  DatagramSocket s = mReceiveChannel.socket();
			  if(s != null){
				  // Reuse address lets the bind succeed while an earlier socket on the port
				  // lingers; broadcast permits sending to broadcast addresses.
				  s.setReuseAddress(true);
				  s.setBroadcast(true);
				  s.bind(new InetSocketAddress(Constant.SOCKET_PORT));
			  }
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LibLog.d(ME, "onStartCommand()");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		LibLog.d(ME, "onDestroy()");
		
		unregisterReceiver(wiwoReceiver);
		BroadcastUtil.unregisterBroadcast(mReceiver,this);
		super.onDestroy();
		//更新用户的自动登录状态和登录状态
		UserInfo userInfo = UserInfoCache.getUser(context);
		// With name and password both non-empty, the flags change only when loginStatus is 0 and
		// autoLogin is not 0, e.g. (0, 2) becomes (1, 1); if either is null or empty, both flags
		// are set to 1 regardless.
		if(userInfo != null){
			String name = userInfo.getName();
			String pwd = userInfo.getPassword();
			int autoLogin = userInfo.getAutoLogin();
			int loginStatus = userInfo.getLoginStatus();
			if(name != null && name.length() > 0 && pwd != null && pwd.length() > 0){//用户名和密码都不为空
				if(loginStatus == 0 && autoLogin != 0){
					userInfo.setAutoLogin(1);
					userInfo.setLoginStatus(1);
					UserInfoCache.saveUser(context, userInfo);
				}
			}else{//用户名或者密码有一方为空
				userInfo.setAutoLogin(1);
				userInfo.setLoginStatus(1);
				UserInfoCache.saveUser(context, userInfo);
			}
		}
		if(WiwoGlobal.ipsMap != null){
			WiwoGlobal.ipsMap.clear();
		}
		if (WiwoGlobal.timeMap != null) {
			WiwoGlobal.timeMap.clear();
		}
		DEVICE_STATUS_MAP.clear();
		// Threads are interrupted before the channel they read from is closed.
		if(nioReceiveThread != null){
			try {
				nioReceiveThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
			nioReceiveThread = null;
		}
		closeSocket();
		if(heartbeatTask != null){
			heartbeatTask.interrupt();
			heartbeatTask = null;
		}
		BroadcastUtil.unregisterBroadcast(mReceiver,context);
		BroadcastUtil.unregisterBroadcast(wiwoReceiver,context);
		context = null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LibLog.d(ME, "onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// A missing extra yields -1, which matches neither flag and is ignored.
			int flag = arg1.getIntExtra("flag", -1);
			if(flag == START_HEARTBEET_FLAG){
				LibLog.e(ME, "onReceive()-启动心跳包线程");
				// A heartbeat is started only if none is held.
				if(heartbeatTask == null){
					heartbeatTask = new HeartbeatTask(arg0);
					heartbeatTask.start();
				}else{
					LibLog.w(ME, "onReceive()-心跳包任务已经启动，不需要再启动");
				}
			}else if(flag == EXIT_APP_FLAG){
				LibLog.e(ME, "onReceive()-退出app");
				// exitApp runs on a background thread; nothing is done after it returns.
				new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void... arg0) {
						AppTool.exitApp(WiwoService.this);
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {

					}
					
				}.execute();
			}
		}
	};

	@Override
	public void onScreenOpen() {
		reconnect();
	}

	@Override
	public void onScreenClose() {}

	@Override
	public void onNetworkChanged(int netType) {
		reconnect();
	}
	
	private void reconnect(){
		// Gateway uids are read from the database off the main thread, then each uid gets its own
		// Reconnect started from onPostExecute.
		new AsyncTask<Void, Void, List<String>>(){

			@Override
			protected List<String> doInBackground(Void... params) {
				return new GatewayDao(context).queryUids();
			}

			@Override
			protected void onPostExecute(List<String> uids) {
				for(String uid : uids){
					new Reconnect().startReconnect(context, uid, true);
				}
			}
		}.execute();
		
	}
	
}
