/*
 * Gathers app-level helpers: package metadata lookups through PackageManager, task and service
 * queries through ActivityManager, parsing of device model strings, and app lifecycle actions.
 * Most methods stand alone. The lifecycle ones tie into the rest of the library: reStart starts
 * WiwoService plus a HeartbeatTask. exitApp sends a logout to every stored gateway, then
 * broadcasts the exit action, stops WiwoService and ends the process.
 */
package com.zenlavex.lib.wiwo.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.constant.Constant;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.core.WiwoService;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.model.HeartbeatTask;
import com.zenlavex.lib.wiwo.net.WiwoSocket;

import java.util.List;

/**
 * Apps工具类
 * 
 */
public class AppTool {
	private static String TAG = AppTool.class.getSimpleName();

	public static int phoneWidth = 0;// 手机屏幕宽度
	public static int phoneHeight = 0;// 手机屏幕高度

	/**
	 * 获取软件的版本名（注：在AndroidMainfest.xml文件中指定值）
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		PackageManager pkManager = null;

		PackageInfo pkInfo = null;

		if (pkManager == null) {
			pkManager = context.getPackageManager();
		}

		if (pkInfo == null) {
			// getPackageInfo is queried with this app's own package name, so the result describes
			// the running app.
			try {
				pkInfo = pkManager.getPackageInfo(context.getPackageName(),
						PackageManager.GET_ACTIVITIES);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return pkInfo.versionName;
	}

	/**
	 * 获取软件的版本号（注：在AndroidMainfest.xml文件中指定值）
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersion(Context context) {
		PackageManager pkManager = null;

		PackageInfo pkInfo = null;

		if (pkManager == null) {
			pkManager = context.getPackageManager();
		}

		if (pkInfo == null) {
			try {
				pkInfo = pkManager.getPackageInfo(context.getPackageName(),
						PackageManager.GET_ACTIVITIES);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		// versionCode is an int, so concatenating an empty string turns it into its decimal text,
		// e.g. 12 becomes "12".
		return pkInfo.versionCode + "";
	}

	/**
	 * 获取软件名称（注：在string文件中指定值）
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppName(Context context) {
		PackageManager pkManager = null;
		ApplicationInfo appInfo = null;

		if (pkManager == null) {
			pkManager = context.getPackageManager();
		}

		if (appInfo == null) {
			try {
				appInfo = pkManager.getApplicationInfo(
						context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		// loadLabel resolves the application label, which may come from a string resource, and the
		// CharSequence result is cast to String.
		return (String) appInfo.loadLabel(pkManager);
	}

	/**
	 * 获取正在运行的Activity（即任务栈顶的Activity）
	 * 
	 * @param context
	 * @return
	 */
	public static String obtainTopActivity(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE); // 用于获取ActivityManager
		@SuppressWarnings("deprecation")
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
				.getRunningTasks(1);// 得到最近运行的一个任务
		// With a limit of 1 the list holds the most recent task, whose topActivity is the activity
		// on top of that task; only its class name is returned.
		String className = runningTaskInfos.get(0).topActivity.getClassName();

		return className;
	}

	/**
	 * 识别产品类型
	 * 
	 * @param model
	 * @return 0-soc,1-红外,2-rf,-1-未识别
	 */
	public static int obtainProduct(String model) {
		// -1 stays the result for null, empty or too-short input and for any unrecognised prefix.
		int type = -1;

		if (model != null && model.length() > 0) {
			model = model.trim();

			// A model must be longer than three characters after trimming, so a bare "soc" yields
			// -1; lowercasing lets " SOC01 " and "soc01" both map to 0.
			if (model.length() > 3) {
				model = model.toLowerCase();

				String m = model.substring(0, 3);

				if ("soc".equals(m)) {
					type = 0;
				} else if ("ird".equals(m)) {
					type = 1;
				} else if ("rfg".equals(m)) {
					type = 2;
				}
			}
		}

		return type;
	}

	/**
	 * 识别设备的具体版本号
	 * 
	 * @param model
	 * @return
	 */
	public static int getDeviceVersion(String model) {
		int ver = 0;

		if (model != null) {
			model = model.trim();

			// Only models of six or more trimmed characters are parsed. Everything after the
			// three-letter type prefix is read as a decimal number, e.g. "soc012" gives 12, and
			// shorter input keeps 0. A tail that is not a number makes Integer.valueOf throw
			// NumberFormatException.
			if (model.length() >= 6) {
				ver = Integer.valueOf(model.substring(3));
			}
		}

		return ver;
	}

	public static void reStartApp(Activity activity) {
		LibLog.d(TAG, "onConfigurationChanged()");
		Intent intent = activity.getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
		// CLEAR_TOP removes any activities above the launcher activity if it is already in the
		// task, and finishing the caller leaves the relaunched entry in its place.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();

	}

	/**
	 * 重新启动服务并开始心跳
	 * 
	 * @param context
	 */
	public static void reStart(Context context) {
		if (context == null) {
			return;
		}

		// The service is started before the heartbeat task, and both need a context, hence the
		// early return on null.
		context.startService(new Intent(context, WiwoService.class));
		new HeartbeatTask(context).start();
	}

	/**
	 * Service是否正在运行
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isMinaServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and the match is by WiwoService's
		// fully qualified class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (WiwoService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Exit app.
	 * @param context The context
	 */
	public static void exitApp(Context context) {
		if (context == null) {
			LibLog.e(TAG, "exitApp()-context为空，退出app失败");
			return;
		}
		
		int netStatus = NetUtil.checkNetNew(context);

		// -1: no network, 0: local (udp) logout, otherwise tcp logout
		if (netStatus != -1) {
			// The TCP logout needs the current session id, read once for all gateways, whereas the
			// UDP logout is built per gateway from its uid.
			int sessionId = WiwoGlobal.getSessionId(context);
			List<Gateway> gateways = new GatewayDao(context).queryAllGateways();
			byte [] logoutCmd = null;
			// One logout command is sent per gateway row from the DAO, addressed by that gateway's
			// uid; an empty table sends nothing.
			for (Gateway gateway : gateways) {
				String uid = gateway.getUid();
				if (netStatus == 0) {
					logoutCmd = CmdManage.getUdpLogoutCmd(uid);
				} else {
					logoutCmd = CmdManage.getTcpLogoutCmd(sessionId);
				}
				WiwoSocket.mSend(context, logoutCmd, uid);
			}
			
		}
		// The exit flag is set and the exit broadcast with flag 0 goes out before the service is
		// stopped; System.exit then ends the process, so no caller code after this method runs.
		WiwoGlobal.isExitApp = true;
		BroadcastUtil.sendBroadcast(context, 0, Constant.EXIT_ACTION);
		// 结束程序
		context.stopService(new Intent(context, WiwoService.class));
		System.exit(0);
	}
}
