/*
 * Sends one command packet to a device several times on a background thread and turns the device's
 * reply, or the lack of one, into a single onSuccess or onFailure call for subclasses. control()
 * reads the command from the packet, init() picks the resend count, interval and timeout and
 * registers mReceiver, and then the thread sends, sleeps, and waits out the timeout after its last
 * send. mReceiver and the send thread share mCmd, isTimeOut and isReconnect. A reply calls
 * finish(), which unregisters the receiver and interrupts the thread. A not-logged-in reply or a
 * first timeout triggers one reconnect followed by a resend through control().
 */
package com.zenlavex.lib.wiwo.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.zenlavex.lib.wiwo.constant.Constant;
import com.zenlavex.lib.wiwo.constant.DelayTime;
import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.model.Reconnect;
import com.zenlavex.lib.wiwo.net.WiwoSocket;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;
import com.zenlavex.lib.wiwo.util.ControlTools;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;

public abstract class BaseControl {
    private static final String TAG = BaseControl.class.getSimpleName();

    protected Context mContext;
    private Thread mThread;
    private String mUid;
    private byte[] mOut;
    private String mCmd;
    private int sendCount = 0;// 当前发送次数
    /**
     * Only a starting value; init() overwrites totalCount, dTime and timeout for each command
     * before the send thread reads them.
     */
    private int totalCount = 2;// 总发送次数
    private int dTime;//两次命令发送时间间隔
    private int timeout;//命令发送超时时间
    /**
     * Set once the final wait has passed, so that a late reply reaching mReceiver is logged and
     * dropped instead of producing a second callback.
     */
    private boolean isTimeOut = false;
    //标识是否需要重连，false为不需要，true为需要
    private boolean isReconnect = true;

    /**
     * The uid is stored before the null check so that callBack can report the SYSTEM_ERROR against
     * it; a null context or packet ends the call without starting a thread.
     */
    public void control(Context context, final String uid, final byte[] out) {
        mUid = uid;
        if (context == null || out == null) {
            callBack(WiwoError.SYSTEM_ERROR, out);
            return;
        }
        mContext = context;
        mOut = out;
        mCmd = getCmd(mOut);
        if (mCmd.equals("qg") || mCmd.equals("qa") || mCmd.equals("cl")) {
            isReconnect = false;
        } else {
            isReconnect = true;
        }

        // The receiver is registered before the thread starts, so a reply to the very first send
        // is not missed.
        init(mCmd);
        mThread = new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < totalCount; i++) {
                    if (mCmd.equals("qa") || mCmd.equals("qg")) {
                        // qa and qg packets go out as broadcasts through WifiManager; all other
                        // commands are sent to the one device named by uid.
                        WifiManager mWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                        WiwoSocket.mSendBroadcast(mWifi, out, uid);
                    } else {
                        WiwoSocket.mSend(mContext, out, uid);
                    }
                    sendCount++;
                    try {
                        if (sendCount == totalCount) {//最后一次等待接收数据结果
                            // After the last send the thread waits the full timeout; a reply
                            // within that wait calls finish(), whose interrupt breaks the loop, so
                            // the timeout branch below never runs.
                            Thread.sleep(timeout);
                            BroadcastUtil.unregisterBroadcast(mReceiver, mContext);
                            // The first timeout of an ordinary command reconnects once and resends
                            // through control(); the resend keeps isReconnect false, so a second
                            // timeout reports 10.
                            if (isReconnect && !mCmd.equals("qa") && !mCmd.equals("qg") && !mCmd.equals("cl")) {
                                isReconnect = false;
                                reconnect(false);
                            } else {
                                isTimeOut = true;
                                callBack(WiwoError.TIMEOUT, mOut);
                            }

                        } else {
                            // Example for ic or ls: five sends 250 ms apart at 0, 250, 500, 750
                            // and 1000 ms, then 500 ms more, so the timeout fires at about 1500
                            // ms.
                            Thread.sleep(dTime);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt from finish() ends the resend loop at once.
                        break;
                    }
                }
            }
        };
        mThread.start();
    }

    public void cancel() {
        finish();
    }

    private void reconnect(boolean isSwitchTcp) {
        new Reconnect() {
            @Override
            public void onReconnectResult(String uid, int result) {
                LibLog.i(TAG, "onReconnectResult()-重连结束.uid:" + uid + ",result:" + result);
                // Only a successful reconnect for this same uid resends; any other result is
                // reported to the subclass as the failure code.
                if (mUid.equals(uid) && result == 0) {
                    if (SocketModelCahce.getModel(mContext, uid) == SocketModelCahce.TCP) {
                        //需要更新解析包的sessionId
                        mOut = ControlTools.updateSessionId(mContext, mOut);
                    }
                    control(mContext, uid, mOut);
                    // control() sets isReconnect back to true for ordinary commands, so it is
                    // cleared here again so that a second failure is reported instead of
                    // reconnecting once more.
                    isReconnect = false;
                } else {
                    callBack(result, mOut);
                }
            }
        }.startReconnect(mContext, mUid, isSwitchTcp);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String uid = intent.getStringExtra("uid");
            byte[] buf = intent.getByteArrayExtra("receData");
            if (uid == null || buf == null) {
                return;
            }
            // Replies too short to hold the result byte are ignored: qg needs more than 6 bytes
            // and other commands more than 22. qa replies skip this check and are length-checked
            // by the subclass.
            if (!"qa".equals(mCmd) && buf.length <= ("qg".equals(mCmd) ? 6 : 22)) {
                LibLog.e(TAG, "onReceive()-数据长度不足uid:" + uid + ",length:" + buf.length);
                return;
            }
            if (!isTimeOut) {
                // qa collects replies from many devices, so the receiver and thread stay alive and
                // every qa reply goes to onSuccess; qa only ends when its timeout fires.
                if(!"qa".equals(mCmd)){
                    BaseControl.this.finish();
                }
                int result = -1;
                if (mCmd.equals("qa") || mCmd.equals("qg")) {
                    if(mCmd.equals("qa")){
                        //QA要回复多次结果，收到一次就回复
                        onSuccess(uid, buf);
                        return;
                    }
                    // qg carries its result code at byte 6 and other commands at byte 22; 0 is
                    // success and any other value is passed to onFailure as the error code.
                    result = buf[6] & 0xFF;
                } else {
                    result = buf[22] & 0xFF;//返回结果
                }
                LibLog.d(TAG, "onReceive()-uid:" + uid + ",cmd:" + mCmd + ",result:" + result);
                // A not-logged-in reply switches to TCP on the first occurrence only; isReconnect
                // is cleared first so that the reconnect's own result decides the outcome.
                if (isReconnect && result == WiwoError.NOT_LOGIN) {//重连处理
                    LibLog.e(TAG, "onReceive()-设备未登录uid:" + uid);
                    isReconnect = false;
                    reconnect(true);
                    return;
                }
                callBack(result, buf);
            } else {
                LibLog.e(TAG, "onReceive()-过了超时时间");
            }
        }
    };

    /**
     * Resets the counters for a fresh run, which lets control() be called again for a resend.
     * Example: qa sends 10 times 1000 ms apart and then waits 1000 ms more, about 10 s in all.
     */
    private void init(String cmd) {
        if (cmd == null) {
            callBack(WiwoError.SYSTEM_ERROR, mOut);
            return;
        }
        this.sendCount = 0;
        this.isTimeOut = false;
        if (cmd.equals("qa")) {
            totalCount = 10;
            dTime = 1000;
            timeout = dTime;
        } else if (cmd.equals("ic") || cmd.equals("ls")) {
            totalCount = 5;
            dTime = 250;
            timeout = 500;
        } else {
            totalCount = Constant.CONTROL_COUNT_UDP;
            dTime = DelayTime.TIME_INTERVAL_RESEND_UDP;
            timeout = DelayTime.TIMEOUT_UDP;
        }
        registerBroadcast(cmd);
    }

    protected void registerBroadcast(String cmd) {
        BroadcastUtil.recBroadcast(mReceiver, mContext, BroadcastUtil.getAction(mUid, cmd));
    }

    /**
     * The command text is read from the packet starting at offset 2; a packet shorter than 6 bytes
     * gives null.
     */
    private String getCmd(byte[] out) {
        return out != null && out.length >= 6 ? StringUtil.bytesToString(out, 2, 4) : null;
    }
    private void callBack(final int errorCode, final byte[] out) {
        if (errorCode == 0) {
            onSuccess(mUid, out);
        } else {
            onFailure(mUid, errorCode);
        }
    }

    /**
     * Stops a run: no further replies are handled, and a sleeping send thread wakes with
     * InterruptedException and leaves its loop.
     */
    protected void finish() {
        BroadcastUtil.unregisterBroadcast(mReceiver, mContext);
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    public abstract void onSuccess(String uid, byte[] out);

    public abstract void onFailure(String uid, int errorCode);
}
