/*
 * Sends one control command for a uid and repeats it until a matching reply arrives or the send
 * count runs out. control() registers a receiver on an action built from the uid and the command
 * name, sends once and schedules WHAT_RESEND. qa and qg go out as a Wi-Fi broadcast, and
 * everything else goes through WiwoSocket.mSend. The receiver reads the status byte and calls
 * onSuccess or onFailure. On timeout, commands other than qa, qg and cl re-login once and replay
 * the command, with its session id refreshed when the uid uses TCP.
 */
package com.zenlavex.lib.wiwo.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.lib.wiwo.constant.Constant;
import com.zenlavex.lib.wiwo.constant.DelayTime;
import com.zenlavex.lib.wiwo.constant.What;
import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.model.Reconnect;
import com.zenlavex.lib.wiwo.net.WiwoSocket;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;
import com.zenlavex.lib.wiwo.util.ControlTools;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;

public class WiwoControl {

	private static final String TAG = WiwoControl.class.getSimpleName();

	private Context mContext;
	/**
	 * Starts at 1 after the first send in control() and is compared with mSendTotalCount on each
	 * WHAT_RESEND.
	 */
	private int mSendedCount;// 已经发送的数量
	private int mSendTotalCount;// 全部需要发送的数量
	private int mSocketModel;// Socket模式
	private String mBroadcastAction, mUid, mCmd;
	private byte[] mOut;// 需要发送的命令
	private boolean mSwitchTcp, isBroadcast, isReconnect;

	/**
	 * 主控接口
	 * @param context 
	 * @param uid 控制的uid
	 * @param out 需要通过socket接口发送的命令
	 * @param switchTcp 是否需要切换到TCP
	 * 
	 */
	public void control(Context context, String uid, byte[] out, boolean switchTcp) {
		if (context != null && uid != null && out != null) {
			mContext = context;
			mUid = uid;
			mOut = out;
			mSwitchTcp = switchTcp;

			mCmd = getCmd();// 获取控制命令
			mBroadcastAction = BroadcastUtil.getAction(uid, mCmd);
			BroadcastUtil.recBroadcast(mReceiver, context, mBroadcastAction);
			// The qa and qg search commands are broadcast over Wi-Fi and never reconnect; the
			// others start with isReconnect set, so their timeout() reconnects once.
			if (mCmd.equals("qa") || mCmd.equals("qg")) {// 发送搜备命令
				isBroadcast = true;
				isReconnect = false;
				WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);// 获取wifi实例
				WiwoSocket.mSendBroadcast(mWifi, mOut, mUid);
			} else {
				isBroadcast = false;
				isReconnect = true;
				WiwoSocket.mSend(mContext, mOut, mUid);
			}
			// The first send counts, so mSendTotalCount is the total number of sends, not the
			// number of retries.
			mSendedCount = 1;

			mSocketModel = SocketModelCahce.getModel(context, uid);
			// ic and ir take the UDP count and first delay even on TCP, while later resend delays
			// follow the socket mode alone.
			if (mSocketModel == SocketModelCahce.TCP && !mCmd.equals("ic") && !mCmd.equals("ir")) {
				mSendTotalCount = Constant.CONTROL_COUNT_TCP;
				mHandler.sendEmptyMessageDelayed(What.WHAT_RESEND, DelayTime.TIME_INTERVAL_RESEND_TCP);
			} else {
				mSendTotalCount = Constant.CONTROL_COUNT_UDP;
				mHandler.sendEmptyMessageDelayed(What.WHAT_RESEND, DelayTime.TIME_INTERVAL_RESEND_UDP);
			}
		} else {
			onFailure(uid, WiwoError.SYSTEM_ERROR);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.WHAT_RESEND:// 重新发送

				// With a total of 3: send 1 waits one interval, send 2 waits the longer timeout
				// delay, send 3 waits one more interval, and then timeout() runs.
				if (mSendedCount >= mSendTotalCount) {
					// 超时,需要自动重试的命令
					timeout();
				} else {
					mSendedCount++;
					if (isBroadcast) {
						WifiManager mWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);// 获取wifi实例
						WiwoSocket.mSendBroadcast(mWifi, mOut, mUid);
					} else {
						WiwoSocket.mSend(mContext, mOut, mUid);
					}

					if (mSocketModel == SocketModelCahce.TCP) {
						mHandler.sendEmptyMessageDelayed(What.WHAT_RESEND, mSendedCount == mSendTotalCount - 1 ? DelayTime.TIMEOUT_TCP : DelayTime.TIME_INTERVAL_RESEND_TCP);
					} else {
						mHandler.sendEmptyMessageDelayed(What.WHAT_RESEND, mSendedCount == mSendTotalCount - 1 ? DelayTime.TIMEOUT_UDP : DelayTime.TIME_INTERVAL_RESEND_UDP);
					}
				}
				break;

			case What.WHAT_TIMEOUT:// 超时
				timeout();
				break;
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LibLog.i(TAG, "onReceive()-action:" + action);
			// The action check keeps replies to other commands or uids from ending this one.
			if (action != null && action.equals(mBroadcastAction)) {
				String uid = intent.getStringExtra("uid");
				byte[] buf = intent.getByteArrayExtra("receData");
				// 控制成功或失败
				if (uid != null && uid.equals(mUid) && buf != null) {
					// Resends stop and the receiver is unregistered before the result is reported,
					// so a late duplicate reply is not reported twice.
					mFinish();
					int result = -1;
					if (mCmd.equals("qa") || mCmd.equals("qg")) {
						// Search replies carry their status at offset 6, and all others carry it
						// at offset 22.
						result = buf[6] & 0xff;
					} else {
						result = buf[22] & 0xff;
					}
					LibLog.d(TAG, "onReceive()-uid:" + uid + ",result:" + result);
					if (result == 0) {
						onSuccess(uid, buf);
					} else {
						onFailure(uid, result);
					}
				}
			}
		}
	};

	/** 超时 */
	private void timeout() {
		// isReconnect is true only for non-broadcast commands that have not already been replayed,
		// so each command re-logins at most once.
		if (isReconnect && mCmd != null) {
			if (mCmd.equals("qa") || mCmd.equals("qg") || mCmd.equals("cl")) {
				onFailure(mUid, WiwoError.TIMEOUT);
			} else {
				reconnect();
			}
		} else {
			onFailure(mUid, WiwoError.TIMEOUT);
		}
	}

	/** 重新登录(用户重新进行操作) */
	private void reconnect() {
		new Reconnect() {
			@Override
			public void onReconnectResult(String loginUid, int result) {
				if (result == 0 && mOut != null) {
					// The old receiver is unregistered before control() registers it again.
					mFinish();
					if (SocketModelCahce.getModel(mContext, loginUid) == SocketModelCahce.TCP) {
						// On TCP the stored command is rewritten with the new session id before
						// the replay.
						mOut = ControlTools.updateSessionId(mContext, mOut);
					}
					control(mContext, mUid, mOut, false);
					// This is cleared after control() has set it back to true, so a second timeout
					// ends in onFailure instead of another re-login.
					isReconnect = false;
				} else {
					onFailure(loginUid, result);
				}
			}
		}.startReconnect(mContext, mUid, mSwitchTcp);
	}

	private String getCmd() {
		// The command name is read from mOut starting at offset 4 and also names the broadcast
		// action.
		return StringUtil.bytesToString(mOut, 2, 4);
	}

	/**
	 * This default and onFailure only call mFinish(); an override that skips it leaves the
	 * receiver registered after a timeout.
	 */
	public void onSuccess(String uid, byte[] receData) {
		mFinish();
	}

	public void onFailure(String uid, int errorCode) {
		mFinish();
	}

	private void mFinish() {
		mHandler.removeCallbacksAndMessages(null);
		BroadcastUtil.unregisterBroadcast(mReceiver, mContext);
	}
}
