/*
 * Runs a background loop that calls start on an HbsControl every 30 seconds. That control's
 * HeartbeatReceiver listens for the "hb" broadcast from construction on. exitHeartbeat stops the
 * loop and releases both, and an interrupt during the sleep does the same.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;

import com.zenlavex.lib.wiwo.control.HbsControl;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;

public class HeartbeatTask extends Thread {
	public static final String LOCK = HeartbeatTask.class.getSimpleName();
	private static final int INTERVAL_TIME = 30 * 1000; // 心跳时间间隔
	private Context mContext;
	private HbsControl hbsControl;
	private HbsControl.HeartbeatReceiver heartbeatReceiver;
	private boolean isCancel = false;

	/**
	 * The receiver is registered here, before start(), so it is live even if the thread never
	 * runs.
	 */
	public HeartbeatTask(Context context) {
		this.mContext = context;
		hbsControl = new HbsControl(context);
		heartbeatReceiver = hbsControl.new HeartbeatReceiver();
		BroadcastUtil.recBroadcast(heartbeatReceiver, context,
				BroadcastUtil.getAction(null, "hb"));
	}

	@Override
	public void run() {
		while (!isCancel) {
			try {
				// The first heartbeat goes out only after a full interval, not when the thread
				// starts.
				sleep(INTERVAL_TIME);
				// A local copy, so exitHeartbeat nulling the field cannot take effect between the
				// null check and the call.
				HbsControl control = hbsControl;
				if (control != null) {
					control.start();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				exitHeartbeat();
				break;
			}
		}
	}

	/**
	 * Unregisters the receiver and cancels the heartbeat. A run loop already past the sleep then
	 * finds hbsControl null and sends nothing.
	 */
	public void exitHeartbeat() {
		isCancel = true;
		BroadcastUtil.unregisterBroadcast(heartbeatReceiver, mContext);
		if (hbsControl != null) {
			hbsControl.cancelHeartbeat();
			hbsControl = null;
		}

	}

}
