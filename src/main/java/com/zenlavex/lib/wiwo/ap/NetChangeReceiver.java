/*
 * Listens for connectivity-change broadcasts from construction onward and turns them into one
 * delayed onNetChanged callback on the main thread. The constructor registers the receiver, and
 * the listener is set separately. The first broadcast received is dropped. Each later broadcast
 * restarts a 3-second delay, so a burst produces a single callback 3 s after its last broadcast.
 * unRegister stops further broadcasts from arriving.
 */
package com.zenlavex.lib.wiwo.ap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.lib.wiwo.util.LibLog;

/**
 * 网络变化的广播接收类
 */
public class NetChangeReceiver {
    private static final String NET_CHANGED_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final int WHAT_NET_CHANGED = 0;
    /** 网络变化后延迟处理的时间(ms) */
    private static final int TIME_NET_CHANGED = 3000;
    private static final String TAG = NetChangeReceiver.class.getSimpleName();
    private Context mContext;
    /**
     * Volatile because it is read and cleared on broadcast delivery; the constructor sets it so
     * each new instance drops its own first broadcast.
     */
    private volatile boolean mIsFirstNetChanged = true;

    private NetChangedListener mNetChangedListener;
    private NetChangedBroadcastReceiver mNetChangedBroadcastReceiver;

    public NetChangeReceiver(Context context) {
        mContext = context;
        mIsFirstNetChanged = true;
        mNetChangedBroadcastReceiver = new NetChangedBroadcastReceiver();
        registerBroadcast();
    }

    /**
     * 注册网络变化的监听器
     */
    public void registerNetChangedReceiver(NetChangedListener netChangedListener) {
        mNetChangedListener = netChangedListener;
    }

    private void registerBroadcast() {
        try {
            // Unregistering first, and swallowing the exception thrown when the receiver is not
            // registered, leaves this receiver registered at most once.
            mContext.unregisterReceiver(mNetChangedBroadcastReceiver);
        } catch (Exception e) {
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NET_CHANGED_ACTION);
        intentFilter.setPriority(1000);
        mContext.registerReceiver(mNetChangedBroadcastReceiver, intentFilter);
    }

    /**
     * A message that is already queued is not removed, so onNetChanged can still run once within 3
     * s after this call.
     */
    public void unRegister() {
        try {
            mContext.unregisterReceiver(mNetChangedBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    private class NetChangedBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mHandler != null) {
                if(mIsFirstNetChanged){
                    mIsFirstNetChanged = false;
                    LibLog.e(TAG, "onReceive()-net changed first");
                    return;
                }
                // Debounce example: broadcasts at 0 s, 1 s and 2 s leave a single message, which
                // is delivered at 5 s.
                mHandler.removeMessages(WHAT_NET_CHANGED);
                mHandler.sendEmptyMessageDelayed(WHAT_NET_CHANGED, TIME_NET_CHANGED);
            }
        }
    }

    public interface NetChangedListener {
        void onNetChanged();
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_NET_CHANGED:
                    callBack();
                    break;
            }
        }
    };

    /**
     * The listener is read when the message is delivered, so one set during the 3-second wait
     * still gets the call; with no listener nothing happens.
     */
    private void callBack() {
        if (mNetChangedListener != null) {
            LibLog.d(TAG, "callBack()-receiver:" + this);
            mNetChangedListener.onNetChanged();
        }
    }
}
