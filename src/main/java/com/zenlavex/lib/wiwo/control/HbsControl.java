/*
 * Sends heartbeat packets to every stored gateway and starts a reconnect for any gateway that
 * stays silent. start() loads the uids, marks each one unanswered (-1) with a resend count of 0,
 * and sends one heartbeat to each. hbSend() posts a check to mHandler 800 ms after every send.
 * HeartbeatReceiver records each reply in hbMap, and a recorded reply makes later checks return
 * early. cancelHeartbeat() only sets a flag that both the handler and the receiver test.
 */
package com.zenlavex.lib.wiwo.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.model.Reconnect;
import com.zenlavex.lib.wiwo.net.WiwoSocket;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HbsControl {
    private static final String TAG = HbsControl.class.getSimpleName();

    private Context mContext;
    /**
     * Per-uid reply code, where -1 means no heartbeat result has arrived yet.
     */
    private Map<String, Integer> hbMap = new HashMap<String, Integer>();
    /**
     * Per-uid number of resends already made after the first heartbeat.
     */
    private Map<String, Integer> countMap = new HashMap<String, Integer>();
    private static final int SEND_COUNT = 2;
    private static final int WHAT_HB = 0;
    private boolean isCancel = false;

    public HbsControl(Context context) {
        mContext = context;
        isCancel = false;
    }

    public void start() {
        new Thread(){
            @Override
            public void run() {
                // The database query runs on a new thread; the sends are made there too, after
                // every uid has been entered in both maps.
                GatewayDao gatewayDao = new GatewayDao(mContext);
                List<String> uids = gatewayDao.queryUids();
                for (String uid : uids) {
                    hbMap.put(uid, -1);
                    countMap.put(uid, 0);
                }
                int sessionId = WiwoGlobal.getSessionId(mContext);
                for (String uid :uids) {
                    hbSend(uid, sessionId);
                }
            }
        }.start();
    }

    /**
     * Built without an explicit Looper, so it handles messages on the looper of the thread that
     * constructs HbsControl.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (isCancel) {
                LibLog.w(TAG, "handleMessage()-已取消心跳包");
                return;
            }
            switch (msg.what) {
                case WHAT_HB:
                    final String uid = (String) msg.obj;
                    if (hbMap.containsKey(uid)) {
                        int result = hbMap.get(uid);
                        if (result != -1) {// 已收到心跳包结果就返回
                            return;
                        }
                    }
                    int count = countMap.get(uid);
                    // Trace: send at 0 ms; at 800 ms count is 0, so resend and count becomes 1; at
                    // 1600 ms resend again and count becomes 2; at 2400 ms, with still no reply, a
                    // reconnect starts. That is three heartbeats in all.
                    if (count >= SEND_COUNT) {
                        LibLog.d(TAG, "handleMessage()-uid:" + uid + "心跳包超时，重连...");
                        //如果心跳包发送2次都没结果需要重连
                        new Reconnect().startReconnect(mContext, uid, false);
                    } else {
                        //在子线程中重发心跳包
                        new Thread() {
                            @Override
                            public void run() {
                                hbSend(uid, WiwoGlobal.getSessionId(mContext));
                            }
                        }.start();
                        count++;
                        countMap.put(uid, count);
                    }
                    break;
            }
        }
    };

    public class HeartbeatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isCancel) {
                LibLog.w(TAG, "onReceive()-已取消心跳包");
                return;
            }
            String uid = intent.getStringExtra("uid");
            // A missing result extra counts as 0, which still marks the uid as answered.
            int result = intent.getIntExtra("result", 0);
            hbMap.put(uid, result);
            if (uid != null) {
                // Drops the pending timeout check for this uid. Even if it still fires, the non -1
                // entry in hbMap makes it return.
                mHandler.removeMessages(WHAT_HB, uid);
            }
        }
    }

    private void hbSend(String uid, int sessionId) {
        byte[] out = CmdManage.getHeartBeetCmd(uid, sessionId);

        WiwoSocket.mSend(mContext, out, uid);
        Message msg = mHandler.obtainMessage();
        msg.what = WHAT_HB;
        msg.obj = uid;
        mHandler.sendMessageDelayed(msg, 800);
    }

    public void cancelHeartbeat() {
        // Pending delayed checks are not removed; they still run but return at once.
        isCancel = true;
    }
}
