/*
 * Sends one text command to a device IP, resending it from a background thread, and turns the
 * device's reply into onOk, onError or onTimeout calls for subclasses. The reply arrives as a
 * broadcast. doAction registers the receiver for the command's action before the first send, and a
 * reply, cancel or timeout unregisters it. A new doAction replaces the previous send thread, so
 * one instance tracks only one command at a time.
 */
package com.zenlavex.lib.wiwo.ap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.lib.wiwo.ap.net.APSocket;
import com.zenlavex.lib.wiwo.ap.util.ApBroadcastUtil;
import com.zenlavex.lib.wiwo.util.LibLog;

/**
 * 类描述：发命令的基础类
 *
 */
public abstract class APBaseModel {
    private static final String TAG = APBaseModel.class.getSimpleName();
    // 时间(单位：毫秒)
    private static final int search_time = 500;
    // 发的次数
    private static final int search_count = 4;
    // 是否取消
    private boolean isCanceld = false;
    // 上下文
    private Context mContext;

    /**
     * The context is used only to register and unregister the reply receiver.
     */
    public APBaseModel(Context context) {
        mContext = context;
    }

    /**
     * 发命令
     *
     * @param command 命令
     * @param ip      设备的ip
     */
    public void doAction(final String command, final String ip) {
        // Interrupting the old thread makes its sleep throw, so it returns without sending again
        // or posting a timeout for the superseded command.
        if (mSendThread != null) {
            mSendThread.interrupt();
        }
        isCanceld = false;
        // The action for this command is published in ApGlobal for code outside this class.
        ApGlobal.currentBroadcastAction = ApBroadcastUtil.getAction(command);
        // Unregistering first keeps the receiver from being registered twice. Registering before
        // the first send means a fast reply is not missed.
        ApBroadcastUtil.unregisterBroadcast(mReceiver, mContext);
        ApBroadcastUtil.recBroadcast(mReceiver, mContext, ApGlobal.currentBroadcastAction);
        mSendThread = new Thread() {
            @Override
            public void run() {
                byte[] buf = command.getBytes();
                // With 4 sends 500 ms apart and no reply, the timeout fires about 2000 ms after
                // the first send.
                for (int i = 0; i < search_count; i++) {
                    if (isCanceld) return;
                    APSocket.mSend(ip, buf);
                    try {
                        Thread.sleep(search_time);
                        // This check after the sleep stops a cancel made during the wait from
                        // still producing a timeout.
                        if (isCanceld) return;
                        // This is true only after the last send's sleep, when i is 3.
                        if (search_count - 1 == i) {
                            mHandler.sendEmptyMessage(3);
                        }
                    } catch (InterruptedException e) {
                        if (e != null) {
                            LibLog.w(TAG, "doAction()-interrupted");
                        }
                        // An interrupt means a reply arrived or a newer doAction took over, so the
                        // thread ends silently.
                        return;
                    }
                }
            }
        };
        mSendThread.start();
    }

    // 发命令的线程
    private Thread mSendThread;

    /**
     * The send thread is not interrupted; it stops at its next flag check, after at most the
     * current 500 ms sleep. Replies are dropped because the receiver is gone.
     */
    public void cancel() {
        isCanceld = true;
        ApBroadcastUtil.unregisterBroadcast(mReceiver, mContext);
    }

    public abstract void onOk();

    public abstract void onError(int errorCode, String error);

    public abstract void onTimeout();

    // 结果的广播接收器
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering on the first reply means later duplicate replies are never handled.
            ApBroadcastUtil.unregisterBroadcast(mReceiver, mContext);
            if (mSendThread != null) {
                mSendThread.interrupt();
            }
            // The resend thread is stopped even when cancelled, but a cancelled command produces
            // no callback.
            if (isCanceld) return;
            String data = intent.getStringExtra("data");
            LibLog.i(TAG, "onReceive()-data:" + data);
            if (data == null) return;
            // Any reply containing "+ok" counts as success; any other non-null text goes to
            // onError with code -1 and the raw text.
            if (data.indexOf("+ok") >= 0) {
                onOk();
            } else {
                onError(-1, data);
            }
        }
    };
    /**
     * 处理消息的hander
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // Unregistered before onTimeout, which may send the next command and register
                    // again.
                    ApBroadcastUtil.unregisterBroadcast(mReceiver, mContext);
                    // onTimeout runs on the main thread because the handler uses the main looper.
                    onTimeout();
                    break;
            }
        }
    };
}
