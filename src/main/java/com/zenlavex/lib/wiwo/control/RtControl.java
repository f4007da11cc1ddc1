/*
 * Reads one or more device tables for a uid and reports the outcome through onRtResult, with 0 for
 * success and an error code otherwise. rt() registers a receiver for the uid's replies and starts
 * a fresh looper thread to process them. It then records per-table state in mDevices_map and sends
 * one read request per table. The receiver passes each "rt" reply to proHandler only while the
 * timeout message is pending. proHandler either starts a re-login or hands the bytes to
 * ReadTableManage, and mHandler, on the main looper, ends the read on timeout or completion and
 * runs a packet-loss check. mFinish() undoes all of this and clears the shared state.
 */
package com.zenlavex.lib.wiwo.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.lib.wiwo.bo.Version;
import com.zenlavex.lib.wiwo.constant.DelayTime;
import com.zenlavex.lib.wiwo.constant.What;
import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.core.ReadTableManage;
import com.zenlavex.lib.wiwo.dao.TimingDao;
import com.zenlavex.lib.wiwo.dao.VersionDao;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.model.Reconnect;
import com.zenlavex.lib.wiwo.net.WiwoSocket;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;
import com.zenlavex.lib.wiwo.util.TableUtil;

import java.util.concurrent.ConcurrentHashMap;

public class RtControl {

	private static final String TAG = RtControl.class.getSimpleName();

	private Context mContext;// context
	/**
	 * A static string literal is interned, so every RtControl instance synchronizes its version
	 * queries on the same monitor.
	 */
	private static String LOCK_VERSION = "verLock";// 当前表的版本号锁
	private String mUid;// uid
	/**
	 * Keyed by uid, then by table number; each innermost map starts holding only the table version
	 * under KEY_TABLE_VERSION and is then handed to ReadTableManage.
	 */
	private ConcurrentHashMap<String, ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Integer>>> mDevices_map;// 读表的数据暂存
	/**
	 * Kept so that a successful re-login can call rt() again with the same tables; mFinish() sets
	 * it to null.
	 */
	private int[] mTableNos;

	public static final int KEY_PACKAGE_LAST_NUMBER = -1;

	/**
	 * Key 0 of each per-table map holds the table version: 0 for the device-table-only read,
	 * otherwise the Version stored in the database.
	 */
	public static final int KEY_TABLE_VERSION = 0;

	/** 正在读此表 */
	public static final int KEY_READING = -2;

	/**
	 * 读表
	 * @param context
	 * @param uid
	 * @param tableNos
	 */
	public void rt(final Context context, final String uid, final int... tableNos) {// 主控接口
		mContext = context;
		mTableNos = tableNos;
		mUid = uid;
		// The action is derived from the uid and "rt"; mFinish() and reconnect() unregister the
		// receiver again.
		BroadcastUtil.recBroadcast(mReceiver, context, BroadcastUtil.getAction(uid, "rt"));
		// Database queries and socket sends run on a new thread, so the caller returns as soon as
		// the receiver is registered.
		new Thread() {
			@Override
			public void run() {
				// Quitting the previous ProgressThread's looper lets that thread's loop() return
				// before a new one replaces it.
				if (proHandler != null) {
					proHandler.getLooper().quit();
					proHandler = null;
				}
				new ProgressThread().start();
				ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Integer>> tables_map = new ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Integer>>();
				// Reusing the map drops whatever a previous read left behind, such as the entries
				// of another uid.
				if (mDevices_map != null) {
					mDevices_map.clear();
				} else {
					mDevices_map = new ConcurrentHashMap<String, ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Integer>>>();
				}
				int sessionId = WiwoGlobal.getSessionId(context);
				byte[] out;
				int length = tableNos.length;
				// Only a call with exactly table 1 skips the database: rt(ctx, uid, 1) takes this
				// branch, while rt(ctx, uid, 1, 3) queries versions for both tables.
				if (length == 1 && tableNos[0] == 1) {// 只读设备表
					ConcurrentHashMap<Integer, Integer> packets_map = new ConcurrentHashMap<Integer, Integer>();// 接收到的包序号
					packets_map.put(KEY_TABLE_VERSION, 0);// 将版本号放到map，第一个包放0进去
					tables_map.put(1, packets_map);
					mDevices_map.put(uid, tables_map);
					// Armed before the request goes out, as below, so a quick reply sees WHAT_TIMEOUT pending.
					mHandler.sendEmptyMessageDelayed(What.WHAT_TIMEOUT, DelayTime.TIMEOUT_RT);// 读表超时
					// 发送读表命令
					out = CmdManage.getReadTableCmd(uid, sessionId, 1, 0, 0, 0);
					WiwoSocket.mSend(context, out, uid);
				} else {// 如果不需要单独读设备表,则需要操作数据库
					VersionDao versionDao = new VersionDao(context);
					Version version = null;
					LibLog.d(TAG, "rt()-共有[" + length + "]个表要读取");
					for (int i = 0; i < length; i++) {
						int tableNo = tableNos[i];
						LibLog.d(TAG, "rt()-tableNo:" + tableNo);
						synchronized (LOCK_VERSION) {
							version = versionDao.queryVersion(uid, tableNo);
						}
						// A table with no stored Version gets no entry in tables_map, but the loop
						// below still sends a request for it.
						if (version != null) {
							ConcurrentHashMap<Integer, Integer> packets_map = new ConcurrentHashMap<Integer, Integer>();// 接收到的包序号
							packets_map.put(KEY_TABLE_VERSION, version.getTableVersion());// 将版本号放到map，第一个包放版本号进去
							tables_map.put(tableNo, packets_map);
						}
					}
					mDevices_map.put(uid, tables_map);
					// The 4 s timeout is armed before the requests go out, so replies that arrive
					// quickly still see WHAT_TIMEOUT pending.
					mHandler.sendEmptyMessageDelayed(What.WHAT_TIMEOUT, DelayTime.TIMEOUT_RT);// 读表超时
					for (int i = 0; i < length; i++) {
						int tableNo = tableNos[i];
						String tName = TableUtil.getTableNameByTableNo(tableNo);
						LibLog.i(TAG, "rt()-发送读取[" + tableNo + "]-[" + tName + "]表请求成功");
						// Before table 3 is requested, every stored timing of this uid is deleted.
						if (tableNo == 3) {// 定时任务
							new TimingDao(context).delAllTimingsByUid(uid);
						}
						out = CmdManage.getReadTableCmd(uid, sessionId, tableNos[i], 0, 0, 0);
						WiwoSocket.mSend(context, out, uid);
					}
				}
				// Removing any earlier check first means only one loss check is pending, timed
				// from the end of the latest batch of sends.
				mHandler.removeMessages(What.CHECK_PACKETS_LOSE_WHAT);
				// 发送结束，1.5s后开始检测包是否都收完
				mHandler.sendEmptyMessageDelayed(What.CHECK_PACKETS_LOSE_WHAT, DelayTime.CHECK_PACKAGE_LOSE);
				LibLog.d(TAG, "rt()-tables_map=" + tables_map);
			}
		}.start();
	}

	private Handler proHandler;

	/**
	 * Owns a looper so that replies are parsed one at a time off the main thread; proHandler is
	 * assigned from inside this thread.
	 */
	private class ProgressThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			proHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// A message can still be dispatched after mFinish() has set proHandler to
					// null, and such a message is ignored.
					if (proHandler == null) {
						LibLog.e(TAG,"handleMessage()-proHandler为空");
						return;
					}
					byte[] buf = (byte[]) msg.obj;
					// The reply's status byte sits at offset 22 and is read as unsigned.
					int status = buf[22] & 0xff;
					switch (status) {
					case WiwoError.NOT_LOGIN: // 未登录
						// Clearing mHandler cancels both the timeout and the loss check during
						// re-login; with no timeout pending, the receiver drops further replies
						// until rt() runs again.
						mHandler.removeCallbacksAndMessages(null);
						LibLog.w(TAG, "receive()-uid[" + mUid + "]not login，relogin");
						reconnect();
						break;
					default:
						LibLog.d(TAG, "handleMessage()-rtdata:devices_map[" + mDevices_map + "],uid[" + mUid+"]");
						if (mDevices_map == null) {
							LibLog.e(TAG, "handleMessage()-rtdata:devices_map is null,uid[" + mUid + "]");
						} else {
							ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Integer>> tempMap = mDevices_map.get(mUid);
							// Data is parsed only while this uid still has a tables map that
							// ReadTableManage.isFinish reports as incomplete; mHandler is passed
							// along so results can reach the main looper.
							if (tempMap != null && !ReadTableManage.isFinish(tempMap)) {// 需要读表并且还没收完
								ReadTableManage.progressRTData(mContext, mHandler, buf, tempMap);
							}
						}
						break;
					}
				}
			};
			Looper.loop();
			// Only this thread's own looper is quit: proHandler may already belong to the
			// ProgressThread of a newer rt() call.
			if (proHandler != null) {
				Looper looper = Looper.myLooper();
				if (looper != null) {
					looper.quit();
					looper = null;
				}
			}
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] buf = intent.getByteArrayExtra("receData");
			String reUid = intent.getStringExtra("uid");
			// Replies for other uids arrive on a different action, and this check filters out any
			// that still get through.
			if (reUid != null && reUid.equals(mUid)) {
				// The command field is extracted with the same bytesToString(buf, 2, 4) call that
				// WiwoControl uses to name its commands.
				String CMD = StringUtil.bytesToString(buf, 2, 4);
				// Table data is handed to the progress thread only while WHAT_TIMEOUT is still
				// pending, so replies that arrive after the timeout or after mFinish() are dropped
				// and only logged.
				if ("rt".equals(CMD) && mHandler.hasMessages(What.WHAT_TIMEOUT) && proHandler != null) {// 如果返回命令是读表并且还没有读表超时
					LibLog.d(TAG, "onReceive()-接收到读表数据uid[" + mUid + "]");
					Message msg = proHandler.obtainMessage();
					msg.obj = buf;
					proHandler.sendMessage(msg);
				} else {
					LibLog.e(TAG, "onReceive()-" + "CMD=" + CMD + "uid[" + mUid + "]"+"是否处于rt超时时间内：" + mHandler.hasMessages(What.WHAT_TIMEOUT));
				}
			}
		}
	};

	/**
	 * Bound to the main looper, so timeout, completion and loss-check handling always run on the
	 * main thread, whichever thread posted them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (mHandler == null) {
				return;
			}
			switch (msg.what) {
			case What.WHAT_TIMEOUT:// 读表超时
				LibLog.e(TAG, "handleMessage()-读表超时");
				// mFinish() runs before onRtResult, so an override that starts another rt() is not
				// torn down afterwards.
				mFinish();
				onRtResult(mUid, WiwoError.TIMEOUT);
				break;

			case What.READ_FINISH_WHAT:// 数据同步完成
				LibLog.d(TAG, "handleMessage()-数据同步完成");
				mFinish();
				onRtResult(mUid, 0);
				break;
			case What.CHECK_PACKETS_LOSE_WHAT:// 检测包丢失
				LibLog.e(TAG, "handleMessage()-检查包丢失tables_map[" + mDevices_map + "],uid[" + mUid + "]");
				// The loss check runs only while the 4 s read timeout is pending. It runs on a
				// worker thread, so it gets the tables map taken here: mFinish() may null
				// mDevices_map before the thread starts.
				if (mHandler.hasMessages(What.WHAT_TIMEOUT)) {
					if (mDevices_map != null && mDevices_map.get(mUid) != null) {
						final ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Integer>> tables_map = mDevices_map.get(mUid);
						new Thread() {
							@Override
							public void run() {
								// checkLosePackets receives mHandler and the uid along with the
								// map, so it can report back to this handler.
								ReadTableManage.checkLosePackets(mContext, tables_map, mHandler, mUid);
							}
						}.start();
					} else {
						LibLog.e(TAG, "handleMessage()-检查包丢失tables_map[" + mDevices_map + "]空,uid[" + mUid + "]");
					}
				} else {
					LibLog.e(TAG, "handleMessage()-检查包丢失，但过了rt超时时间");
				}
				break;
			}
		}
	};

	/** 失败重新登录(用户重新进行操作) */
	private void reconnect() {
		// Only a result for the current uid is acted on: success restarts the whole read with the
		// saved table numbers, and failure ends it and reports the error code.
		new Reconnect() {
			@Override
			public void onReconnectResult(String loginUid, int result) {
				LibLog.d(TAG, "onReconnectResult()-uid[" + loginUid + "],result[" + result + "]");
				if (loginUid != null && loginUid.equals(mUid)) {
					if (result == 0) {
						// rt() registers the receiver again, and a second registration would hand
						// each reply over twice (timings stored twice).
						BroadcastUtil.unregisterBroadcast(mReceiver, mContext);
						rt(mContext, loginUid, mTableNos);
					} else {
						mFinish();
						onRtResult(loginUid, result);
					}
				}
			}
		}.startReconnect(mContext, mUid, true);
	}

	/**
	 * Undoes everything rt() set up; afterwards proHandler and mDevices_map are null, which both
	 * the receiver and the handlers check before using them.
	 */
	public void mFinish() {
		BroadcastUtil.unregisterBroadcast(mReceiver, mContext);
		if (proHandler != null) {
			Looper looper = proHandler.getLooper();
			if (looper != null) {
				looper.quit();
				looper = null;
			}
			proHandler.removeCallbacksAndMessages(null);
			proHandler = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mDevices_map != null) {
			mDevices_map.clear();
			// With the map set to null, the next rt() allocates a new one.
			mDevices_map = null;
		}
		mTableNos = null;
		LibLog.i(TAG, "mFinish()-uid:" + mUid);
	}

	/**
	 * 
	 * @param rtUid
	 * @param result 0:成功，其他:错误码
	 */
	public void onRtResult(String rtUid, int result) {

	}
}
