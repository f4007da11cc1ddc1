/*
 * Reconnects one device by uid and picks the path from the network status. With status 0 it sends
 * a qg query through qgControl and then connects through clControl; with any other non-negative
 * status it stores TCP mode and connects directly. Callers share progress through ReconnectCache:
 * a call that finds the uid already reconnecting, and did not ask for TCP, registers
 * finishReceiver and waits for the broadcast the running attempt sends from callBack. Every
 * outcome ends in onReconnectResult, which subclasses override. startReconnect must run before any
 * callback, because the callbacks read the mContext and mUid it sets.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlavex.lib.wiwo.constant.Constant;
import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.control.ClControl;
import com.zenlavex.lib.wiwo.control.QgControl;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.data.ReconnectCache;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.NetUtil;

/**
 * 重新连接设备
 *
 */
public class Reconnect {
    private static final String TAG = Reconnect.class.getSimpleName();
    private Context mContext;
    /**
     * Socket mode cached for the uid when this attempt began; onClResult writes it back after a
     * timeout.
     */
    private int mOldSocketMode;
    private String mUid;
    private boolean mSwitchTcp;

    /**
     * 启动重连。<br/>
     *
     * @param context   应用上下文。
     * @param uid       需要重连的设备UID。
     * @param switchTcp 查询失败时是否切换为TCP的方式连接
     */
    public void startReconnect(Context context, String uid, boolean switchTcp) {
        // A null context or uid reports SYSTEM_ERROR (the uid may then be null) and starts
        // nothing.
        if (context != null && uid != null) {
            mContext = context;
            mUid = uid;
            mSwitchTcp = switchTcp;
            int netStatus = NetUtil.checkNetNew(context);
            if (netStatus == -1) {
                // 无网络
                onReconnectResult(uid, WiwoError.NET_NOT_CONNECT);
            } else {
                // A TCP request always starts a new attempt, even over one already running;
                // otherwise a uid already marked as reconnecting is joined rather than restarted.
                if (switchTcp || !ReconnectCache.isReconnecting(context, uid)) {
                    ReconnectCache.setReconnectStatus(context, uid, switchTcp ? ReconnectCache.RECONNECTING_TCP : ReconnectCache.RECONNECTING_UDP);
                    mOldSocketMode = SocketModelCahce.getModel(context, uid);
                    if (netStatus == 0) {
                        int model = SocketModelCahce.getModel(context, uid);
                        if (model == SocketModelCahce.TCP) {
                            // A uid already cached in mode 2 gets the TCP fallback after a failed
                            // query even if the caller did not ask for it.
                            mSwitchTcp = true;
                        }
                        // The query path stores UDP mode before querying; if the query then fails
                        // and mSwitchTcp is set, onQgResult stores TCP and connects anyway.
                        SocketModelCahce.saveModel(context, uid, SocketModelCahce.UDP);
                        qgControl.qg(context, uid, CmdManage.getQgCmd(uid));
                    } else {
                        SocketModelCahce.saveModel(context, uid, SocketModelCahce.TCP);
                        clControl.cl(context, uid);
                    }
                } else {
                    LibLog.e(TAG, "startReconnect()-uid[" + uid + "]正在重连");
                    // The receiver stays registered until a broadcast with a matching uid arrives.
                    BroadcastUtil.recBroadcast(finishReceiver, context, "finish" + uid);
                }
            }
        } else {
            onReconnectResult(uid, WiwoError.SYSTEM_ERROR);
        }
    }

    private QgControl qgControl = new QgControl() {

        @Override
        public void onQgResult(String qgUid, int result) {
            LibLog.d(TAG, "onQgResult()-uid:" + qgUid + ",result:" + result);
            // Only a zero result for the uid this object started counts as success; a zero result
            // for another uid falls into the failure branch.
            if (mUid.equals(qgUid) && result == 0) {
                clControl.cl(mContext, qgUid);
            } else {
                if (mSwitchTcp) {
                    SocketModelCahce.saveModel(mContext, qgUid, SocketModelCahce.TCP);
                    clControl.cl(mContext, qgUid);
                } else {
                    callBack(result);
                }
            }
        }
    };

    private ClControl clControl = new ClControl() {

        @Override
        public void onClResult(String clUid, int result) {
            LibLog.d(TAG, "onClResult()-clUid:" + clUid + ",result:" + result);
            // callBack clears the reconnect status and reports before the timeout handling below
            // runs.
            callBack(result);
            // Example: the uid was cached in TCP mode, status 0 stored UDP, and the connect timed
            // out, so the cached mode goes back to TCP; a failure other than a timeout leaves UDP
            // stored.
            if (result == WiwoError.TIMEOUT) {
                // 连接超时，恢复原来的连接模式
                int curSocketMode = SocketModelCahce.getModel(mContext, clUid);
                if (curSocketMode != mOldSocketMode) {
                    SocketModelCahce.saveModel(mContext, clUid, mOldSocketMode);
                    LibLog.e(TAG, "onClResult()-clUid:" + clUid + ",timeout");
                }
            }
        }
    };

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String finishUid = intent.getStringExtra("uid");
            if (finishUid != null && finishUid.equals(mUid)) {
                // 取消注册
                BroadcastUtil.unregisterBroadcast(finishReceiver, context);

                // A broadcast without a result extra yields -1.
                int result = intent.getIntExtra("result", -1);
                LibLog.i(TAG, "onReceive()-finishUid[" + finishUid + "],result[" + result + "]");
                if (finishUid != null && finishUid.equals(mUid)) {
                    onReconnectResult(mUid, result);
                }
            }
        }
    };

    /**
     * Every outcome of a started attempt passes here: it clears the reconnecting flag (-1) so later
     * calls are not treated as joins, drops the finish receiver and announces the result to joins.
     */
    private void callBack(int result) {
        ReconnectCache.setReconnectStatus(mContext, mUid, ReconnectCache.FREE);
        BroadcastUtil.unregisterBroadcast(finishReceiver, mContext);
        Intent intent = new Intent(Constant.FINISH_ACTION + mUid);
        intent.putExtra("uid", mUid);
        intent.putExtra("result", result);
        BroadcastUtil.sendBroadcast(mContext, intent);
        onReconnectResult(mUid, result);
    }

    /**
     * Empty hook that receives the final result of this call: NET_NOT_CONNECT, SYSTEM_ERROR, the
     * broadcast result of a joined attempt, or the result passed to callBack. Subclasses override
     * it.
     */
    public void onReconnectResult(String uid, int result) {

    }
}
