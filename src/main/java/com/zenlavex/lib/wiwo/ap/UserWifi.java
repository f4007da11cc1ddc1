/*
 * Scans for Wi-Fi networks on a background thread until the device reaches a wifi network, then
 * reports the connection to the subclass on the main thread. connect() stores the context,
 * registers this object with a new NetChangeReceiver and starts the scan thread. That thread asks
 * ApWifiHelper to connect once a scan returns a network whose SSID lacks "WiWo". Network-change
 * callbacks compare the current SSID with the one saved in WifiInfoCache and set mIsConnectedWifi,
 * which ends the scan loop. The two volatile flags are shared between the scan thread, the caller
 * of cancelConnect() and the listener callback.
 */
package com.zenlavex.lib.wiwo.ap;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.lib.wiwo.ap.data.WifiInfoCache;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.NetUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Description:连接用户配置的wifi
 */
public abstract class UserWifi implements NetChangeReceiver.NetChangedListener{
    private final static String TAG = UserWifi.class.getSimpleName();

    private Context mContext;
    /**
     * 网络状态变化监听者
     */
    private NetChangeReceiver mNetChangeReceiver;
    /**
     * wifi管理对象
     */
    private WifiManager mWifiManager;
    /**
     * 是否已取消扫描
     */
    private volatile boolean mIsScanCanceled = false;

    /**
     * Set by onNetChanged() once the wanted wifi is reached, and read by the scan thread to stop
     * retrying.
     */
    private volatile boolean mIsConnectedWifi = false;
    /**
     * 扫描wifi线程
     */
    private Thread mScanThread;
    
    /**
     * Each call resets both flags, so a connect() after cancelConnect() scans again. The
     * WifiManager is fetched once and reused, while the receiver is replaced so that only the
     * newest registration stays live.
     */
    public void connect(Context context) {
        mContext = context;
        mIsScanCanceled = false;
        mIsConnectedWifi = false;
        synchronized (this) {
            if (mWifiManager == null) {
                mWifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
            }
        }
        if (mNetChangeReceiver != null) {
            mNetChangeReceiver.unRegister();
        }
        mNetChangeReceiver = new NetChangeReceiver(context);
        mNetChangeReceiver.registerNetChangedReceiver(this);
        doScan();
    }
    
    /**
     * Interrupting the previous thread makes it leave its loop at its next sleep, so older loops
     * stop retrying.
     */
    private void doScan() {
        if (mScanThread != null) {
            mScanThread.interrupt();
        }
        mScanThread = new Thread() {
            @Override
            public void run() {
                ApWifiHelper apWifiHelper = ApWifiHelper.getInstance(mContext);
                // The loop retries once per second until a usable scan result appears, the scan is
                // cancelled, the wifi is connected, or the thread is interrupted while it sleeps.
                while (!mIsScanCanceled&&!mIsConnectedWifi) {
                    ScanResult scanResult = scanWifi();
                    if (scanResult != null) {
                        // Any non-null result triggers one connect attempt through ApWifiHelper
                        // and ends the loop.
                        apWifiHelper.connectUserWifi();
                        break;
                    } else {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }
        };
        mScanThread.start();
    }
    
    /**
     * Returns the first scan result whose SSID does not contain "WiWo": the list [WiWo_1234,
     * HomeNet] yields HomeNet. An empty list, a list of only such networks, or a refused
     * startScan() gives null. getScanResults() returns the latest results the system holds, which
     * may predate this scan request.
     */
    private ScanResult scanWifi() {
        boolean isScanSucc = mWifiManager.startScan();
        if (isScanSucc) {
            List<ScanResult> scanResultList = mWifiManager.getScanResults();
            for (ScanResult scanResult:scanResultList){
                if (scanResult.SSID.indexOf("WiWo") >= 0) {
                    continue;
                }
                return scanResult;
            }
        }else{
            LibLog.e(TAG, "scanWifi()-scan fail");
        }
        return null;
    }

    /**
     * Stops the scan loop through the flag and the interrupt, which also cuts a sleep short.
     * Unregistering the receiver stops further onNetChanged() calls. The fields keep their objects
     * until a later connect() replaces them.
     */
    public void cancelConnect(){
        mIsScanCanceled = true;
        if(mScanThread != null){
            mScanThread.interrupt();
        }
        if (mNetChangeReceiver != null){
            mNetChangeReceiver.unRegister();
        }
    }

    public abstract void onWifiConnected();

    public abstract void onConnectFailure();

    private static final int WHAT_CONNECTED_WIFI = 0;
    private static final int WHAT_CONNECT_FAIL = 1;
    /**
     * Bound to the main looper, so onWifiConnected() and onConnectFailure() run on the UI thread
     * whichever thread the network callback arrived on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_CONNECTED_WIFI:
                    UserWifi.this.onWifiConnected();
                    break;
                case WHAT_CONNECT_FAIL:
                    UserWifi.this.onConnectFailure();
                    break;
            }
        }
    };

    @Override
    public void onNetChanged() {
        LibLog.d(TAG, "onNetChanged()");
        int netState = NetUtil.checkNetNew(mContext);
        // 0表示当前为wifi网络
        if(netState == 0) {
            String curSSID = new NetUtil(mContext).getCurrentSSID();
            String oldSSID = WifiInfoCache.getSSID(mContext);
            LibLog.d(TAG, "onNetChanged()-curSSID:"+curSSID+",oldSSID:"+oldSSID);
            // With no SSID saved, any wifi network counts as connected. Otherwise only a network
            // whose current SSID equals the saved one does, and a different network leaves the
            // scan running without a callback.
            if (oldSSID == null) {
                mIsConnectedWifi = true;
                sendMessage(WHAT_CONNECTED_WIFI, curSSID);
            }else if(curSSID != null && curSSID.equals(oldSSID)){
                mIsConnectedWifi = true;
                sendMessage(WHAT_CONNECTED_WIFI, curSSID);
            }
        }else{
            LibLog.w(TAG, "onNetChanged()-Please connect wifi.");
        }
    }
    
    /**
     * A null object leaves msg.obj unset; the handler above reads only msg.what.
     */
    private void sendMessage(int what, Object object) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        if (object != null) {
            msg.obj = object;
        }
        mHandler.sendMessage(msg);
    }

}
