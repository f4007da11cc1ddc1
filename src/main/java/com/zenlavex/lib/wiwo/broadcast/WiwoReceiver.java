/*
 * Turns screen and connectivity broadcasts into listener calls. Screen events reach the screen
 * listener directly from onReceive. A usable connectivity change is posted to an internal Handler,
 * which ignores the first message it ever gets, reads the network type again and then calls the
 * net listener. A delayed marker message keeps repeated changes from being reported too often.
 */
package com.zenlavex.lib.wiwo.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.lib.wiwo.constant.What;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.NetUtil;

/**
 * 监听网络和屏幕状态
 */
public class WiwoReceiver extends BroadcastReceiver {
    public static final String TAG = "WiwoReceiver";
    private Context context;
    /**
     * Never acted on by the Handler; it only sits in the queue for 2500 ms so that hasMessages can
     * tell a change was just reported.
     */
    private static final int RECONNECT_WHAT = 0x02;
    /**
     * Cleared by the first message the Handler processes, so the first connectivity change after
     * construction is never reported.
     */
    private boolean isFirstReceive;

    public WiwoReceiver(Context context) {
        this.context = context;
        isFirstReceive = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Replaces the constructor's context, so the Handler's later checkNetNew call uses the
        // context of the latest broadcast.
        this.context = context;
        String action = intent.getAction();

        if (action != null) {
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                if (screenChangedListener != null) {
                    screenChangedListener.onScreenOpen();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (screenChangedListener != null) {
                    screenChangedListener.onScreenClose();
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A result of -1 posts nothing at all, so a lost connection never reaches the net
                // listener.
                if (NetUtil.checkNetNew(context) != -1) {
                    // 重连消息尚在等待时不重复通知
                    if (mHandler != null && !mHandler.hasMessages(RECONNECT_WHAT)) {
                        mHandler.sendEmptyMessage(What.NET_CHANGED_WHAT);
                        // Example: broadcasts at 0 ms and 1000 ms give one notification, because
                        // the marker is still queued; a broadcast at 3000 ms gives another.
                        mHandler.sendEmptyMessageDelayed(RECONNECT_WHAT, 2500);
                    }
                }
            }
        }
    }

    /**
     * Created with no Looper argument while the object is being built, so its messages run on the
     * Looper of the thread that constructed the receiver.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (isFirstReceive) {
                LibLog.d(TAG, "handleMessage()-First receive the net change broadcast,do not progress");
                isFirstReceive = false;
                return;
            }
            if (msg.what == What.NET_CHANGED_WHAT) {
                // The network type is read again here rather than passed along, so it reflects
                // the state when the message runs; a network gone by then is not reported.
                int netType = NetUtil.checkNetNew(context);
                if (netChangedListener != null && netType != -1) {
                    netChangedListener.onNetworkChanged(netType);
                }
            }
        }
    };


    private ScreenChangedListener screenChangedListener;

    public interface ScreenChangedListener {
        public void onScreenOpen();

        public void onScreenClose();
    }

    /**
     * 设置屏幕事件接口的通知
     *
     * @param listener
     */
    public void setOnScreenChangedListener(ScreenChangedListener listener) {
        this.screenChangedListener = listener;
    }

    private NetChangedListener netChangedListener;

    public interface NetChangedListener {
        public void onNetworkChanged(int type);
    }

    /**
     * 设置网络变化的通知
     *
     * @param netChangedListener
     */
    public void setOnNetChangedListener(NetChangedListener netChangedListener) {
        this.netChangedListener = netChangedListener;
    }
}
