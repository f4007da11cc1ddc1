/*
 * Keeps one static broadcast receiver that turns two library broadcasts into listener calls.
 * Actions containing "sf" go to onOnOffChanged and actions containing "dn" go to onOffLineChanged,
 * each call carrying the uid from the intent. getInstance builds the instance and registers the
 * receiver on first use, and unRegister undoes both. Listeners are added and removed through the
 * two listener methods.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlavex.lib.wiwo.i.IDeviceStatusChanged;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.LinkedList;
import java.util.List;

public class DeviceStatusChanged {
	private static final String TAG = DeviceStatusChanged.class.getSimpleName();
	private Context mContext;
	/**
	 * Listeners are notified in the order they were added.
	 */
	private List<IDeviceStatusChanged> mDeviceStatusChangeds = new LinkedList<IDeviceStatusChanged>();

	private static DeviceStatusChanged sDeviceStatusChanged;

	private DeviceStatusChanged(Context context) {
		this.mContext = context;
		// The receiver is registered once, when the singleton is first built, and stays registered
		// until unRegister(), which drops the singleton so the next getInstance registers again.
		String sfAction = BroadcastUtil.getAction(null, "sf");
		String dnAction = BroadcastUtil.getAction(null, "dn");
		BroadcastUtil.recBroadcast(mReceiver, mContext, sfAction, dnAction);
		LibLog.d(TAG, "DeviceStatusChanged()-sfAction:" + sfAction + ",dnAction:" + dnAction);
	}

	public static DeviceStatusChanged getInstance(Context context) {
		// The unlocked check avoids locking once the instance is built; syncInit checks again
		// under the class lock, so callers that race here construct only one instance.
		if (sDeviceStatusChanged == null) {
			syncInit(context);
		}
		return sDeviceStatusChanged;
	}

	private synchronized static void syncInit(Context context) {
		if (sDeviceStatusChanged == null) {
			sDeviceStatusChanged = new DeviceStatusChanged(context);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LibLog.d(TAG, "onReceive()-action:" + action);
			if (action == null) {
				return;
			}
			// The "sf" test runs first, so an action containing both strings goes only to the
			// on/off listeners.
			if (action.indexOf("sf") >= 0) { // 状态变更
				String uid = intent.getStringExtra("uid");
				// -1 is the default when the extra is missing; such broadcasts, and ones without a
				// uid, reach no listener.
				int status = intent.getIntExtra("Status", -1);
				if (uid != null && status != -1) {
					for (IDeviceStatusChanged deviceStatusChanged : mDeviceStatusChangeds) {
						if (deviceStatusChanged != null) {
							deviceStatusChanged.onOnOffChanged(uid, status);
						}
					}
				}
			} else if (action.indexOf("dn") >= 0) { // 上下线
				String uid = intent.getStringExtra("uid");
				int type = intent.getIntExtra("Type", -1);
				if (uid != null && type != -1) {
					for (IDeviceStatusChanged deviceStatusChanged : mDeviceStatusChangeds) {
						if (deviceStatusChanged != null) {
							deviceStatusChanged.onOffLineChanged(uid, type);
						}
					}
				}
			}
		}
	};

	public void setDeviceStatusChangedListener(IDeviceStatusChanged deviceStatusChanged) {
		try {
			// Removing first keeps a listener from being registered twice.
			mDeviceStatusChangeds.remove(deviceStatusChanged);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mDeviceStatusChangeds.add(deviceStatusChanged);
	}

	public void removeDeviceStatusChangedListener(IDeviceStatusChanged deviceStatusChanged) {
		mDeviceStatusChangeds.remove(deviceStatusChanged);
	}

	/**
	 * 解注册监听器
	 */
	public void unRegister() {
		BroadcastUtil.unregisterBroadcast(mReceiver, mContext);
		// Clearing the singleton makes the next getInstance build a fresh instance, whose listener
		// list starts empty.
		sDeviceStatusChanged = null;
	}

}
