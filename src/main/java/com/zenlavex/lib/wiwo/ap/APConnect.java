/*
 * Runs the whole device setup through the device's hotspot. It saves the user's Wi-Fi, scans for
 * and joins the hotspot, then has ApConfig send the target SSID and password, reporting each stage
 * through abstract callbacks. The constructor starts an APSocketReceiver thread and builds the
 * scanner once. startConnect begins a run, and cancel ends it by reconnecting the user's Wi-Fi and
 * cancelling each helper. mIsFinish is set by cancel and by either config result; once set, the
 * scanner's start, scan and connected callbacks do nothing. exit stops the receiver thread.
 */
package com.zenlavex.lib.wiwo.ap;

import android.content.Context;

import com.zenlavex.lib.wiwo.ap.data.WifiInfoCache;
import com.zenlavex.lib.wiwo.ap.net.APSocketReceiver;
import com.zenlavex.lib.wiwo.ap.util.ApError;
import com.zenlavex.lib.wiwo.util.LibLog;

/**
 * 类描述：连接指定的设备热点
 */
public abstract class APConnect {
    private static final String TAG = APConnect.class.getSimpleName();
    // 上下文
    private Context mContext;
    // 配置设备的时候，指定的ssid和密码
    private String mSSID;
    private String mPassword;
    // 是否完成了，不再进行其它操作
    private volatile boolean mIsFinish = false;
    // 扫描指定热点类
    private ScanAndConnectAP mScanAndConnectAP;
    // 配置设备
    private ApConfig mApConfig;
    private UserWifi mUserWifi;
    private APSocketReceiver mApSocketReceiver;

    /**
     * 构造方法
     *
     * @param context
     */
    public APConnect(Context context) {
        // The null check runs before the context reaches the socket receiver or the scanner.
        if (context == null) {
            throw new NullPointerException("Context is null.");
        }
        mContext = context;
        synchronized (this) {
            if (mApSocketReceiver != null) finish();
            // One receiver thread runs per instance; only exit stops it.
            mApSocketReceiver = new APSocketReceiver(mContext);
            mApSocketReceiver.start();
            initScan();
        }
    }

    /**
     * 开始配置设备
     *
     * @param ssid     配置时输入的ssid
     * @param password 配置时输入的密码
     */
    public void startConnect(String ssid, String password) {
        LibLog.d(TAG, "startConnect()-ssid:" + ssid);
        mSSID = ssid;
        mPassword = password;
        // Clearing the flag lets callbacks from this new run through after an earlier cancel or
        // result.
        mIsFinish = false;
        if (ssid == null) {
            throw new NullPointerException("Wifi's ssid is null.");
        }
        // Any scan still running from an earlier call is stopped before the new one starts.
        if (mScanAndConnectAP != null) {
            mScanAndConnectAP.cancelScan();
        }
        // The user's current network is saved first, so cancel and a successful config can
        // reconnect to it.
        ApWifiHelper.getInstance(mContext).saveUserWifi();
        // Results come back only through the callbacks built in initScan.
        mScanAndConnectAP.startScan();
    }

    public abstract void onScanAP();

    /**
     * Its return value is handed back to the scanner as the result of onScanTimeout.
     */
    public abstract boolean onNotFoundAP();

    public abstract void onStartConnectAP(String ssid);

    public abstract void onConnectedAP(String ssid);

    public abstract void onStartConfig();

    public abstract void onConfigSuccess(String uid);

    public abstract void onConfigTimeout();

    public abstract void onConfigError(int errorCode);

    /**
     * 取消配置
     */
    public void cancel() {
        // The flag is set first, so scanner callbacks that arrive while the helpers are being
        // cancelled are ignored.
        mIsFinish = true;
        ApWifiHelper.getInstance(mContext).connectUserWifi();
        if (mScanAndConnectAP != null) {
            mScanAndConnectAP.cancelScan();
        }
        if (mApConfig != null) {
            mApConfig.cancel();
        }
        if (mUserWifi != null) {
            mUserWifi.cancelConnect();
        }
    }

    /**
     * 退出
     */
    public void exit() {
        finish();
    }

    /**
     * 初始化扫描指定热点类
     */
    private void initScan() {
        // The scanner is built once and reused by every startConnect call.
        mScanAndConnectAP = new ScanAndConnectAP(mContext) {

            @Override
            public void onStartConnectAP(String ssid) {
                LibLog.d(TAG, "onStartConnectAP()-ssid:" + ssid);
                if (mIsFinish) {
                    LibLog.w(TAG, "onStartConnectAP()-finish");
                    return;
                }
                APConnect.this.onStartConnectAP(ssid);
            }

            @Override
            public void onScanAP() {
                LibLog.d(TAG, "onScanAP()");
                if (mIsFinish) {
                    LibLog.w(TAG, "onScanAP()-finish");
                    return;
                }
                APConnect.this.onScanAP();
            }

            @Override
            public void onConnectedAP(String ssid) {
                LibLog.i(TAG, "onConnectedAP()-ssid:" + ssid);
                if (mIsFinish) {
                    LibLog.w(TAG, "onConnectedAP()-finish");
                    return;
                }
                APConnect.this.onConnectedAP(ssid);
                // Each successful hotspot connection gets a fresh ApConfig, and that is the one
                // cancel stops.
                mApConfig = new ApConfig(mContext);
                APConnect.this.onStartConfig();
                doConfig();
            }

            @Override
            public boolean onScanTimeout() {
                // Unlike the other scanner callbacks, this one is not gated by mIsFinish.
                LibLog.e(TAG, "onScanTimeout()-Could not found ap.");
                return APConnect.this.onNotFoundAP();
            }
        };
    }

    /**
     * 配置设备
     */
    private void doConfig() {
        // This must be called only after mApConfig is set, as it is in onConnectedAP.
        mApConfig.config(mSSID, mPassword, new ApConfig.ConfigListener() {

            @Override
            public void onConfigSuccess(String uid) {
                LibLog.i(TAG, "onConfigSuccess()-uid:" + uid);
                // Marking the run finished makes any later scanner callbacks no-ops.
                mIsFinish = true;
                /** 如果当前wifi不是可用的wifi则连接上上次连接的wifi*/
                String ssid = WifiInfoCache.getSSID(mContext);
                // When no SSID is cached, Wi-Fi is turned on before success is reported.
                if (ssid == null) {
                    ApWifiHelper.getInstance(mContext).enableWifi();
                }
                APConnect.this.onConfigSuccess(uid);
            }

            @Override
            public void onConfigFailure(int errorCode) {
                LibLog.e(TAG, "onConfigFailure()-errorCode:" + errorCode);
                mIsFinish = true;
                // Code 10 is what ApConfig reports when the post-setup check fails, so both codes
                // reach onConfigTimeout. Every other code goes to onConfigError.
                if (errorCode == ApError.AP_TIMEOUT || errorCode == 10) {
                    APConnect.this.onConfigTimeout();
                } else {
                    APConnect.this.onConfigError(errorCode);
                }
            }
        });
    }

    /**
     * The receiver is told to exit and also interrupted, so a blocked wait wakes up. Nulling it
     * makes a second finish do nothing.
     */
    private void finish() {
        if (mApSocketReceiver != null) {
            mApSocketReceiver.exit();
            mApSocketReceiver.interrupt();
            mApSocketReceiver = null;
        }
    }
}
