/*
 * Runs a background loop that scans every 3 s for a hotspot whose SSID starts with "WiWo". When it
 * finds one, it disconnects the current Wi-Fi and asks ApWifiHelper to connect. Whether the join
 * succeeded is learned separately: NetChangeReceiver calls onNetChanged, which checks the current
 * SSID. Three volatile flags, for cancel, connected and timeout, are shared between the main
 * thread and the scan thread, and any of them ends the loop. A 6-second timeout message asks the
 * subclass through onScanTimeout whether to keep going. All subclass callbacks arrive on the main
 * thread through mHandler.
 */
package com.zenlavex.lib.wiwo.ap;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.NetUtil;

import java.util.List;

/**
 * 此处只保证如下流程的实现：
 * 1.扫描到以“WiWo”开头的热点
 * 2.连接热点
 */
public abstract class ScanAndConnectAP implements NetChangeReceiver.NetChangedListener {
    private static final String TAG = ScanAndConnectAP.class.getSimpleName();
    private Context mContext;
    private volatile boolean mIsScanCanceled = false;
    private volatile boolean mIsConnectedAP = false;
    private volatile boolean mIsScanTimeout = false;
    private WifiManager mWifiManager;
    private Thread mScanThread;
    private NetChangeReceiver mNetChangeReceiver;

    public ScanAndConnectAP(Context context) {
        mContext = context;
    }

    public void startScan() {
        // Flags are reset first so a new run is not stopped by the cancel, connect or timeout of
        // the previous one.
        mIsScanCanceled = false;
        mIsConnectedAP = false;
        mIsScanTimeout = false;
        synchronized (this) {
            if (mWifiManager == null) {
                mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            }
        }
        // A fresh receiver replaces the old one; because it drops its first broadcast, the state
        // at registration time is never reported as a connection.
        if (mNetChangeReceiver != null) {
            mNetChangeReceiver.unRegister();
        }
        mNetChangeReceiver = new NetChangeReceiver(mContext);
        mNetChangeReceiver.registerNetChangedReceiver(this);
        doScan();
    }

    private void doScan() {
        // The old thread is interrupted, which ends it when it reaches its sleep, since the flags
        // were just reset and no longer stop it.
        if (mScanThread != null) {
            mScanThread.interrupt();
        }
        mScanThread = new Thread() {
            @Override
            public void run() {
                // The 6-second timeout is counted from the moment the thread starts.
                sendScanTimeoutMessage();
                ApWifiHelper apWifiHelper = ApWifiHelper.getInstance(mContext);
                ScanResult scanResult;
                while (true) {
                    // A cancel, a joined hotspot or a timeout each stops the loop at once. An
                    // interrupt during sleep also ends it.
                    if (mIsScanCanceled || mIsConnectedAP || mIsScanTimeout) {
                        return;
                    }
                    sendMessage(WHAT_START_SCAN, null);
                    scanResult = scanWifi();
                    if (scanResult != null) {
                        LibLog.d(TAG, "doScan()-scanResult:" + scanResult);
                        // connectWiwoAp runs its own scan and joins the first match; if that scan
                        // finds none it returns false and this loop keeps going.
                        apWifiHelper.disConnectWifi();
                        sendMessage(WHAT_START_CONNECT_AP, scanResult.SSID);
                        if (apWifiHelper.connectWiwoAp()) {
                            // The thread ends once a connection has been requested; from here only
                            // onNetChanged reports the outcome.
                            mHandler.removeMessages(WHAT_NOT_FOUND_AP);
                            return;
                        }
                    }
                    try {
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        };
        mScanThread.start();
    }

    private ScanResult scanWifi() {
        if (mWifiManager.startScan()) {
            List<ScanResult> scanResults = mWifiManager.getScanResults();
            for (ScanResult sr : scanResults) {
                if (sr.SSID.indexOf("WiWo") == 0) {
                    return sr;
                }
            }
        } else {
            LibLog.e(TAG, "scanWifi()-scan fail");
        }
        return null;
    }

    private void sendScanTimeoutMessage() {
        // Removing before re-sending restarts the timer instead of queuing a second timeout.
        mHandler.removeMessages(WHAT_NOT_FOUND_AP);
        mHandler.sendEmptyMessageDelayed(WHAT_NOT_FOUND_AP, TIME_SCAN);
    }

    public void cancelScan() {
        // Messages already posted by the thread, such as a scan notice, can still be delivered
        // after cancelling.
        mIsScanCanceled = true;
        mHandler.removeMessages(WHAT_NOT_FOUND_AP);
        if (mScanThread != null) {
            mScanThread.interrupt();
        }
        if (mNetChangeReceiver != null) {
            mNetChangeReceiver.unRegister();
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_START_SCAN:
                    onScanAP();
                    break;
                case WHAT_START_CONNECT_AP:
                    onStartConnectAP((String) msg.obj);
                    break;
                case WHAT_CONNECTED_AP:
                    onConnectedAP((String) msg.obj);
                    break;
                case WHAT_NOT_FOUND_AP:
                    // True re-arms another 6 s while scanning continues; false sets the timeout
                    // flag and interrupts the thread so the loop stops at its sleep or its next
                    // flag check.
                    if (onScanTimeout()) {
                        sendScanTimeoutMessage();
                    } else {
                        mIsScanTimeout = true;
                        try {
                            mScanThread.interrupt();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };
    private static final int WHAT_START_SCAN = 0;
    private static final int WHAT_START_CONNECT_AP = 1;
    private static final int WHAT_CONNECTED_AP = 2;
    private static final int WHAT_NOT_FOUND_AP = 3;
    /** 扫描超时时间 */
    private static final int TIME_SCAN = 6000;

    @Override
    public void onNetChanged() {
        LibLog.d(TAG, "onNetChanged()");
        // 0表示当前为WiFi网络
        if (NetUtil.checkNetNew(mContext) == 0) {
            NetUtil netUtil = new NetUtil(mContext);
            String curSSID = netUtil.getCurrentSSID();
            LibLog.d(TAG, "onNetChanged()-curSSID:" + curSSID);
            //已经连接上热点
            if (curSSID != null && curSSID.indexOf("WiWo") == 0) {
                mIsConnectedAP = true;
                mHandler.removeMessages(WHAT_NOT_FOUND_AP);
                sendMessage(WHAT_CONNECTED_AP, curSSID);
            }
        } else {
            LibLog.w(TAG, "onNetChanged()-Please connect wifi.");
        }
    }

    private void sendMessage(int what, Object object) {
        // obtainMessage takes a message from the pool; obj is set only when a value is given.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        if (object != null) {
            msg.obj = object;
        }
        mHandler.sendMessage(msg);
    }

    public abstract void onScanAP();

    /**
     * 扫描超时时会调用该方法
     *
     * @return 重新计时并继续扫描返回true
     */
    public abstract boolean onScanTimeout();

    /**
     * 扫描到热点并开始连接
     */
    public abstract void onStartConnectAP(String ssid);

    /**
     * 已连接上热点
     */
    public abstract void onConnectedAP(String ssid);
}
