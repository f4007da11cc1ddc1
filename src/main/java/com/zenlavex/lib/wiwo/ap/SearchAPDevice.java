/*
 * Finds a device in AP mode by broadcasting a search command up to 6 times, 500 ms apart, on a
 * background thread, while a broadcast receiver waits for an intent carrying "uid" and "ip". The
 * first reply intent, or the failure message posted after the sixth send, goes through callback.
 * callback sets mIsApReturn, interrupts the thread, unregisters the receiver and notifies the
 * listener. enterCmd separately sends the enter-command string to a given IP on its own thread,
 * using the IP reported by onSearchSuccess.
 */
package com.zenlavex.lib.wiwo.ap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.lib.wiwo.ap.net.APSocket;
import com.zenlavex.lib.wiwo.ap.util.ApBroadcastUtil;
import com.zenlavex.lib.wiwo.ap.util.ApCommand;
import com.zenlavex.lib.wiwo.ap.util.ApError;
import com.zenlavex.lib.wiwo.util.LibLog;

/**
 * 搜索AP模式下的设备
 */
public class SearchAPDevice {
    private static final String TAG = SearchAPDevice.class.getSimpleName();
    private Context mContext;
    private SearchListener mSearchListener;
    private Thread mSearchThread;
    /**
     * Volatile because callback sets it on one thread while the search thread polls it between
     * sends.
     */
    private volatile boolean mIsApReturn = false;
    /** 搜索的时间间隔ms */
    private static final int search_time = 500;
    /** 搜索次数 */
    private static final int search_count = 6;
    /** 搜索失败的消息 */
    private static final int WHAT_SEARCH_FAILURE = 3;

    public SearchAPDevice(Context context) {
        mContext = context;
    }

    /**
     * 开始广播搜索设备
     *
     * @param searchListener 搜索到设备或搜索失败的监听回调
     */
    public void search(SearchListener searchListener) {
        mSearchListener = searchListener;
        // A new search stops the previous thread and drops its pending failure message, so an
        // older search cannot report into this one.
        if (mSearchThread != null) {
            mSearchThread.interrupt();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        ApBroadcastUtil.unregisterBroadcast(mReceiver, mContext);
        //接收设备返回的uid和ip
        String action = ApBroadcastUtil.getAction(ApCommand.SEARCH_CMD);
        ApBroadcastUtil.recBroadcast(mReceiver, mContext, action);
        // Cleared before the thread starts so the reply flag left by an earlier search does not
        // end this one immediately.
        mIsApReturn = false;
        mSearchThread = new Thread() {
            @Override
            public void run() {
                WifiManager manage = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                byte[] buff = ApCommand.SEARCH_CMD.getBytes();
                int count = 0;
                // count is incremented before each send, so sends happen at about 0, 0.5, …, 2.5 s
                // and the failure is posted after the sixth sleep, about 3 s in.
                while (count < search_count) {
                    if (mIsApReturn) {
                        break;
                    }
                    count++;
                    APSocket.mSendBroadcast(manage,buff);
                    try {
                        sleep(search_time);
                        // A reply that arrives during the sleep ends the thread without posting
                        // the failure.
                        if (mIsApReturn) {
                            return;
                        }
                        if (count == search_count) {//已经搜了6次
                            // The failure is posted to the main-thread handler instead of calling
                            // callback directly, so the listener runs on the main thread.
                            mHandler.sendEmptyMessage(WHAT_SEARCH_FAILURE);
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        mSearchThread.start();
    }

    /**
     * 向设备发送"+ok"
     *
     * @param ip SearchListener中返回的ip地址
     */
    public void enterCmd(final String ip) {
        // The socket send runs on its own thread, because Android forbids network I/O on the main
        // thread.
        new Thread(){
            @Override
            public void run() {
                LibLog.d(TAG, "enterCmd()-ip:"+ip);
                APSocket.mSend(ip, ApCommand.ENTER_CMD_MODE.getBytes());
            }
        }.start();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uid = intent.getStringExtra("uid");
            String ip = intent.getStringExtra("ip");
            LibLog.i(TAG, "mReceiver()-uid:" + uid + ",ip:" + ip);
            // An intent lacking either extra is ignored and the search keeps running.
            if (uid != null && ip != null) {
                callback(ip, uid, ApError.AP_SCUCESS);
            }
        }
    };

    private void callback(String ip, String uid, int errorCode) {
        // The flag is set before the interrupt so the thread stops without posting a failure, and
        // unregistering keeps later replies from calling back a second time.
        mIsApReturn = true;
        mSearchThread.interrupt();
        ApBroadcastUtil.unregisterBroadcast(mReceiver, mContext);
        if (mSearchListener != null) {
            if (errorCode == ApError.AP_SCUCESS) {
                mSearchListener.onSearchSuccess(ip, uid);
            } else {
                mSearchListener.onSearchFailure(errorCode);
            }
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SEARCH_FAILURE:
                    callback(null, null, ApError.AP_TIMEOUT);
                    break;
            }
        }
    };

    public interface SearchListener {
        /**
         * 搜索成功，返回设备的IP和UID
         *
         * @param ip  IP地址，格式如:"192.168.10.10"
         * @param uid 模块的UID
         */
        public void onSearchSuccess(String ip, String uid);

        public void onSearchFailure(int errorCode);
    }
}
