/*
 * Sends Wi-Fi credentials to devices through SmartLinkManipulator and reports the outcome on the
 * main thread. startConfig hands mCallback to the manipulator; its success and timeout callbacks
 * post a message to mHandler, which calls the abstract onConfigSuccess or onConfigTimeout. When
 * that call returns true, mHandler runs a SearchDevice whose results go to onSearchDevices or
 * onSearchError. mIsConncting is the shared flag through which stopConfig and a first success
 * suppress later success callbacks.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;
import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.List;

public abstract class SmartConfig {
    private static final String TAG = SmartConfig.class.getSimpleName();
    private static final int WHAT_CONFIG_SUCCESS = 0;
    private static final int WHAT_CONFIG_TIMEOUT = 1;
    private SmartLinkManipulator manipulator;
    private Context mContext;
    private volatile String mUid;
    private volatile boolean mIsConncting = false;

    public SmartConfig(Context context) {
        this.mContext = context;
    }

    /**
     * 开始配置网络
     */
    public void startConfig(String oldssid, String oldpassword) {
        // The ssid is required; the password is passed on unchecked.
        if (oldssid == null) {
            throw new NullPointerException("ssid is null.");
        }
        // A configuration already running is stopped first, so a second start replaces the first.
        if (mIsConncting) {
            stopConfig();
        }
        mIsConncting = true;
        // Cleared so that onConnectOk cannot report the uid of an earlier run.
        mUid = null;
        manipulator = SmartLinkManipulator.getInstence(mContext);
        manipulator.setConnection(oldssid, oldpassword);
        manipulator.Startconnection(mCallback);

    }


    /**
     * 停止配置网络
     */
    public void stopConfig() {
        if (manipulator != null) {
            manipulator.StopConnection();
        }
        mIsConncting = false;
    }


    private void searchDevices() {
        SearchDevice searchDevice = new SearchDevice();
        searchDevice.setOnSearchDeviceListener(new SearchDevice.SearchDeviceListener() {
            @Override
            public void onSearchFinish(List<Device> wifiSockets) {
                onSearchDevices(wifiSockets);
            }

            @Override
            public void onSearchError(int error) {
                SmartConfig.this.onSearchError(error);
            }

            @Override
            public void onSearch(String uid) {

            }
        });
        searchDevice.search(mContext);
    }


    private SmartLinkManipulator.ConnectCallBack mCallback = new SmartLinkManipulator.ConnectCallBack() {
        @Override
        public void onConnectTimeOut() {
            // A timeout carries no uid; the handler calls onConfigTimeout on the main thread.
            mIsConncting = false;
            mHandler.sendEmptyMessage(WHAT_CONFIG_TIMEOUT);
        }

        @Override
        public void onConnect(ModuleInfo moduleInfo) {
            // Stored even when configuration was cancelled, so a later onConnectOk in this run can
            // report it.
            mUid = moduleInfo.getMac();
            LibLog.d(TAG, "onConnect()-uid:" + mUid + ",ip:" + moduleInfo.getModuleIP() + ",mid:" + moduleInfo.getMid());
            if (mIsConncting) {
                sendConfigSuccessMessage(mUid);
            } else {
                LibLog.w(TAG, ("onConnect()-Config has been canceled."));
            }
        }

        @Override
        public void onConnectOk() {
            // Reports the uid from the last onConnect, or null if none arrived since startConfig.
            if (mIsConncting) {
                sendConfigSuccessMessage(mUid);
            } else {
                LibLog.w(TAG, ("onConnectOk()-Config has been canceled."));
            }
        }
    };

    private void sendConfigSuccessMessage(String uid) {
        // Stopping clears mIsConncting, so whichever of onConnect or onConnectOk arrives second is
        // only logged.
        stopConfig();
        mIsConncting = false;
        Message msg = mHandler.obtainMessage();
        msg.obj = uid;
        msg.what = WHAT_CONFIG_SUCCESS;
        mHandler.sendMessage(msg);
    }

    /**
     * 当配置成功后调用。
     *
     * @param uid 配置成功的智能设备UID(MAC地址)。
     * @return 是否需要搜索设备{@code true}：搜索设备，否则不搜索设备
     */
    public abstract boolean onConfigSuccess(String uid);

    /**
     * 当配置超时后调用。
     *
     * @return 是否需要搜索设备
     */
    public abstract boolean onConfigTimeout();

    public abstract void onSearchError(int error);

    public abstract void onSearchDevices(List<Device> devices);

    /**
     * Bound to the main looper, so the abstract callbacks and searchDevices run on the main thread
     * whatever thread the manipulator calls back on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (mHandler == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_CONFIG_SUCCESS:
                    String uid = (String) msg.obj;
                    // A true return starts a full search, which first updates the gateway flags
                    // and then searches with existing devices included.
                    if (onConfigSuccess(uid)) {
                        searchDevices();
                    }
                    break;
                case WHAT_CONFIG_TIMEOUT:
                    if (onConfigTimeout()) {
                        searchDevices();
                    }
                    break;
            }
        }
    };

}
