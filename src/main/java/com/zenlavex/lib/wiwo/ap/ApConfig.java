/*
 * Configures a device over its hotspot in a fixed chain. It finds the device by search, enters
 * command mode, sends the SSID, sends the key, requests station mode, sends a reset, then
 * reconnects the user's Wi-Fi and checks the device by its uid. All commands go through one shared
 * APBaseModel. mCurrentAction records which step awaits a reply, and progressOK moves to the next
 * step. Every outcome ends in callBack, which clears pending handler messages before notifying the
 * listener. cancel sets isCanceled so that late replies, timeouts and search results are dropped.
 */
package com.zenlavex.lib.wiwo.ap;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.lib.wiwo.ap.net.APSocket;
import com.zenlavex.lib.wiwo.ap.util.ApBroadcastUtil;
import com.zenlavex.lib.wiwo.ap.util.ApCommand;
import com.zenlavex.lib.wiwo.ap.util.ApError;
import com.zenlavex.lib.wiwo.ap.util.ApUtil;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.List;

/**
 * 类描述：配置设备
 *
 */
public class ApConfig {
    private static final String TAG = ApConfig.class.getSimpleName();
    /**
     * This is the handler message that starts reconnecting to the user's Wi-Fi after the reset.
     */
    private static final int WHAT_CONNECT_WIFI = 0;
    private Context mContext;
    // 配置结果监听器
    private ConfigListener mConfigListener;
    // 是否取消了
    private volatile boolean isCanceled = false;
    // ssid
    private String mSsid;
    // 密码
    private String mPassword;
    // ip地址
    private String mIp;
    // uid
    private String mUid;
    // 设备是否通过扫描被找到
    private volatile boolean mIsFound = false;
    // 保存当前的命令标识
    private volatile String mCurrentAction;
    // 扫描的结果
    private ScanResult mScanResult;
    // 自己的wifi
    private UserWifi mUserWifi;
    // 核对配置
    private CheckAPConfig mCheckAPConfig;

    /**
     * 构造方法
     *
     * @param context
     */
    public ApConfig(Context context) {
        mContext = context;
        // The command sender is built once per ApConfig and reused for every step of the chain.
        mBaseModel = newBaseModel();
    }

    /**
     * 配置
     *
     * @param ssid           配置时输入的ssid
     * @param password       配置时输入的密码
     * @param configListener 配置结果监听器
     */
    public void config(String ssid, String password, ConfigListener configListener) {
        mSsid = ssid;
        mPassword = password;
        mConfigListener = configListener;
        // Clearing the flag lets an instance run again after an earlier cancel.
        isCanceled = false;
        // These early failures are reported at once, on the caller's thread, before any command is
        // sent.
        if (ssid == null) {
            callBack(null, ApError.AP_SSID_EMPTY);
            return;
        }
        if (!isConnectedWiwoWifi()) {
            callBack(null, ApError.AP_WIWO_WIFI_NOT_CONNECT);
            return;
        }
        // The quotes are stripped only for the scan lookup; mSsid keeps the value as given.
        ssid = ApUtil.removeDoubleQuotes(ssid);
        // This may be null if the network is not in the current scan results; setWifiPassword
        // looks it up again.
        mScanResult = getScanResult(ssid);
        queryDevice();
    }

    /**
     * 取消
     */
    public void cancel() {
        // The flag is set before anything is cancelled, so callbacks arriving meanwhile are
        // ignored.
        isCanceled = true;
        if (mBaseModel != null) {
            mBaseModel.cancel();
        }
        if (mHandler != null) {
            // This drops a pending WHAT_CONNECT_WIFI, so the reconnect to the user's Wi-Fi never
            // starts.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mCheckAPConfig != null) {
            mCheckAPConfig.cancelCheck();
        }
        if (mUserWifi != null) {
            mUserWifi.cancelConnect();
        }
    }

    /**
     * 配置结果监听器
     */
    public interface ConfigListener {
        /**
         * 配置成功
         *
         * @param uid
         */
        void onConfigSuccess(String uid);

        /**
         * 配置失败
         *
         * @param errorCode 失败码
         */
        void onConfigFailure(int errorCode);
    }

    /**
     * 判断当前是否已经连接上WiWo的热点
     *
     * @return
     */
    private boolean isConnectedWiwoWifi() {
        WifiManager wifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        // The SSID must start with "WiWo". For example, "WiWo_12" gives index 0 and returns true,
        // while "MyWiWo" gives index 2 and returns false.
        if (wifiManager.isWifiEnabled()) {
            // get current wifi ssid
            WifiInfo info = wifiManager.getConnectionInfo();
            // Android may return the SSID wrapped in quotes, so they are stripped first.
            if (info != null && ApUtil.removeDoubleQuotes(info.getSSID()).indexOf("WiWo") == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查询设备
     */
    private void queryDevice() {
        // Cleared so that only the first success of this search is acted on.
        mIsFound = false;
        SearchAPDevice searchDevice = new SearchAPDevice(mContext);
        searchDevice.search(new SearchAPDevice.SearchListener() {

            @Override
            public void onSearchSuccess(String ip, String uid) {
                LibLog.i(TAG, "onSearchSuccess()-ip:" + ip + ",uid:"
                        + uid);
                if (isCanceled) {
                    LibLog.e(TAG, "onSearchSuccess()-canceled");
                    return;
                }
                // Later duplicate reports of the device are ignored.
                if (mIsFound) {
                    LibLog.w(TAG, "onSearchSuccess()-Ap is found.");
                    return;
                }
                mIsFound = true;
                mIp = ip;
                mUid = uid;
                // Command mode is entered 1000 ms after the device is found, on a new thread
                // rather than in the search callback.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        enterCmdMode();
                    }
                }.start();
            }

            @Override
            public void onSearchFailure(int errorCode) {
                LibLog.e(TAG, "onSearchFailure()-errorCode:" + errorCode);
                if (isCanceled) {
                    LibLog.e(TAG, "onSearchFailure()-canceled");
                    return;
                }
                // The search's error code is passed to the listener unchanged.
                callBack(null, errorCode);
            }

        });
    }

    /**
     * Each step sets mCurrentAction before sending, because the replies and timeouts that come
     * back are routed by it.
     */
    private void enterCmdMode() {
        mCurrentAction = ApBroadcastUtil.getAction(ApCommand.ENTER_CMD_MODE);
        mBaseModel.doAction(ApCommand.ENTER_CMD_MODE, mIp);
    }

    private void setSsid() {
        mCurrentAction = ApBroadcastUtil.getAction(ApCommand.CMD_WSSSID);
        String ssidCmd = ApUtil.generateWsssid(mSsid);
        mBaseModel.doAction(ssidCmd, mIp);
    }

    private void setWifiPassword() {
        // Falls back to a fresh lookup when config found no match earlier.
        if (mScanResult == null) {
            mScanResult = getScanResult(mSsid);
        }
        mCurrentAction = ApBroadcastUtil.getAction(ApCommand.CMD_WSKEY);
        String key = ApUtil.generateWskeyCmd(mScanResult, mPassword);
        mBaseModel.doAction(key, mIp);
    }

    private void waitModeReturn() {
        mCurrentAction = ApBroadcastUtil.getAction(ApCommand.CMD_STA);
        mBaseModel.doAction(ApCommand.CMD_STA, mIp);
    }

    /**
     * Advances the chain one step from the step just acknowledged. When no step has started, it
     * does nothing.
     */
    private void progressOK() {
        if (mCurrentAction == null) return;
        if (ApBroadcastUtil.getAction(ApCommand.ENTER_CMD_MODE).equals(mCurrentAction)) {
            setSsid();
        } else if (ApBroadcastUtil.getAction(ApCommand.CMD_WSSSID).equals(mCurrentAction)) {
            setWifiPassword();
        } else if (ApBroadcastUtil.getAction(ApCommand.CMD_WSKEY).equals(mCurrentAction)) {
            waitModeReturn();
        } else if (ApBroadcastUtil.getAction(ApCommand.CMD_STA).equals(mCurrentAction)) {
            // After station mode is acknowledged, the reset is sent 3 times, 100 ms apart, with no
            // reply awaited. The reconnect is then scheduled 3000 ms later.
            new Thread() {
                public void run() {
                    byte[] buf = ApCommand.CMD_RESET.getBytes();
                    for (int i = 0; i < 3; i++) {
                        APSocket.mSend(mIp, buf);
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt ends the resends early, but the reconnect is still
                            // scheduled.
                            break;
                        }
                    }
                    // Removing any earlier message keeps at most one reconnect pending.
                    mHandler.removeMessages(WHAT_CONNECT_WIFI);
                    mHandler.sendEmptyMessageDelayed(WHAT_CONNECT_WIFI, 3 * 1000);
                }

                ;
            }.start();
        }
    }

    private APBaseModel mBaseModel;

    /**
     * Built in the constructor, once mContext is set, so its reply receiver is registered.
     */
    private APBaseModel newBaseModel() {
        return new APBaseModel(mContext) {

            @Override
            public void onTimeout() {
                LibLog.e(TAG, "onTimeout()-mCurrentAction:" + mCurrentAction);
                if (isCanceled) {
                    LibLog.d(TAG, "onTimeout()-canceled");
                    return;
                }
                // The station-mode command is answered ("+ok", or an error such as "-4"), so
                // silence here is a timeout, reported as at the other steps.
                if (ApBroadcastUtil.getAction(ApCommand.CMD_STA).equals(
                        mCurrentAction)) {
                    callBack(null, ApError.AP_TIMEOUT);
                    return;
                }
                // A timeout while entering command mode is not fatal; the chain goes on to the
                // SSID step.
                if (ApBroadcastUtil.getAction(ApCommand.ENTER_CMD_MODE).equals(mCurrentAction)) {
                    progressOK();
                } else {
                    callBack(null, ApError.AP_TIMEOUT);
                }
            }

            @Override
            public void onOk() {
                if (isCanceled) {
                    LibLog.e(TAG, "onOk()-canceled");
                    return;
                }
                LibLog.i(TAG, "onOk()-currentAction:" + mCurrentAction);
                progressOK();
            }

            @Override
            public void onError(int errorCode, String error) {
                LibLog.e(TAG, "onError()-mCurrentAction:" + mCurrentAction
                        + ",errorCode:" + errorCode + ",error:" + error);
                if (isCanceled) {
                    LibLog.e(TAG, "onError()-canceled");
                    return;
                }
                // -1 is the code APBaseModel uses for any reply without "+ok".
                if (errorCode == -1) {
                    if (ApBroadcastUtil.getAction(ApCommand.CMD_STA).equals(
                            mCurrentAction)) {
                        // During station mode, a reply longer than 2 characters that ends in "-4"
                        // maps to WIFI_SSID_OR_PASSWORD_WRONG. For example, a 5-character reply
                        // gives substring(3) = "-4". A bare "-4" is too short and keeps code -1.
                        if (error != null && error.length() > 2) {
                            int len = error.length();
                            if ("-4".equals(error.substring(len - 2))) {
                                errorCode = ApError.WIFI_SSID_OR_PASSWORD_WRONG;
                            }
                        }
                    }
                }
                // As with a timeout, an error while entering command mode still advances to the
                // SSID step.
                if (ApBroadcastUtil.getAction(ApCommand.ENTER_CMD_MODE).equals(mCurrentAction)) {
                    progressOK();
                } else {
                    callBack(null, errorCode);
                }
            }
            };
    }

    /**
     * This runs on the main looper, so the reconnect and check callbacks start from the main
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CONNECT_WIFI:
                    LibLog.d(TAG, "handleMessage()-start connect user's wifi.");
                    // The UserWifi is built once and reused if the reconnect is scheduled again.
                    if (mUserWifi == null) {
                        mUserWifi = new UserWifi() {

                            @Override
                            public void onWifiConnected() {
                                initCheckConfig();
                                // Once back on the user's network, the device's uid from the
                                // search is checked.
                                mCheckAPConfig.check(mContext, mUid);
                            }

                            @Override
                            public void onConnectFailure() {
                                // Code 2 reports that reconnecting to the user's Wi-Fi failed.
                                callBack(null, 2);
                            }
                        };
                    }
                    mUserWifi.connect(mContext);
                    break;
            }
        }

        ;
    };

    private void initCheckConfig() {
        // The checker is built once per ApConfig.
        if (mCheckAPConfig != null) return;
        mCheckAPConfig = new CheckAPConfig() {

            @Override
            public void onAPConfigSuccess() {
                LibLog.i(TAG, "onAPConfigSuccess()");
                callBack(mUid, ApError.AP_SCUCESS);
            }

            @Override
            public void onAPConfigFailure() {
                LibLog.e(TAG, "onAPConfigFailure()");
                // Code 10 marks a failed check; APConnect reports it as a timeout.
                callBack(mUid, 10);
            }
        };
    }

    /**
     * 从扫描结果中查找匹配的结果
     *
     * @param ssid ssid
     * @return 扫描结果
     */
    private ScanResult getScanResult(String ssid) {
        // Returns the first scan result whose SSID matches exactly, comparing case-sensitively.
        // Returns null when there are no results or no match.
        List<ScanResult> scanResults = ApWifiHelper
                .getInstance(mContext).getScanResults();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                if (scanResult.SSID.equals(ssid)) {
                    return scanResult;
                }
            }
        }
        return null;
    }

    // 回调结果
    private void callBack(String uid, int result) {
        // Clearing pending messages means no reconnect step fires after a result has been
        // reported.
        mHandler.removeCallbacksAndMessages(null);
        if (mConfigListener != null) {
            uid = ApUtil.justUid(uid);
            // On success, the user's Wi-Fi is reconnected before the listener is told.
            if (result == ApError.AP_SCUCESS) {
                ApWifiHelper.getInstance(mContext)
                        .connectUserWifi();
                mConfigListener.onConfigSuccess(uid);
            } else {
                mConfigListener.onConfigFailure(result);
            }
        }
    }
}
