/*
 * Switches smart sockets on or off by uid and reports one result per request. control builds a
 * socket command with the current session id and runs it through a BaseControl per uid, kept in
 * mControls. onSuccess stores the new status through GatewayDao in the background, and both
 * success and failure pass through callBack. mUids holds the uids still awaiting a result, so when
 * cancel removes them, later results go unreported.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.constant.DeviceStatus;
import com.zenlavex.lib.wiwo.control.BaseControl;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.i.WifiSocketControlResult;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 智能插座控制
 *
 */
public class SocketControl {
    private static final String TAG = SocketControl.class.getSimpleName();
    /**
     * Placeholder value for mUids entries; only the keys are read.
     */
    private static final int DEFAULT_VALUE = -2;
    private Context mContext;
    /**
     * 记录正在控制的设备
     */
    private Map<String, Integer> mUids = new HashMap<>();
    /**
     * One BaseControl per uid; an existing one is reused for the next command.
     */
    private Map<String, BaseControl> mControls = new HashMap<>();
    private WifiSocketControlResult mControlResult;
    /**
     * 控制成功后用于更新设备状态
     */
    private GatewayDao mGatewayDao;

    /**
     * 每个设备控制开关的值，1为开，0为关
     */
    private Map<String, Integer> mOnOffs = new HashMap<>();

    public SocketControl(Context context) {
        this.mContext = context;
    }

    /**
     * 打开智能插座。<br/>
     *
     * @param uid 网关的MAC地址
     */
    public void on(String uid) {
        control(uid, true);
    }

    /**
     * 关闭智能插座。<br/>
     *
     * @param uid 网关的MAC地址
     */
    public void off(String uid) {
        control(uid, false);
    }

    /**
     * 取消正在进行的控制。<br/>
     *
     * @param uid 正在控制的网关的MAC地址。如果为null，则取消所有正在控制的网关
     */
    public void cancel(String uid) {
        // A null uid cancels every control; the maps are cleared after the loop, so the iteration
        // is not disturbed.
        if (uid == null) {
            mUids.clear();
            for (Map.Entry<String, BaseControl> entry : mControls.entrySet()) {
                finishControl(entry.getValue());
            }
            mControls.clear();
        } else {
            // remove returns null for an unknown uid, which finishControl ignores.
            finishControl(mControls.remove(uid));
            mUids.remove(uid);
        }
    }

    private void finishControl(BaseControl control) {
        if (control != null) {
            control.cancel();
            control = null;
        }
    }

    private void control(String uid, boolean isOn) {
        // Marks the uid as awaiting a result before sending, so that callBack accepts its answer.
        mUids.put(uid, DEFAULT_VALUE);
        int onOff = isOn ? DeviceStatus.ON : DeviceStatus.OFF;
        // A later request for the same uid overwrites this value, and onSuccess and callBack read
        // the latest one.
        mOnOffs.put(uid, onOff);
        byte[] out = CmdManage.getSocketCtrlCmd(uid, onOff, WiwoGlobal.getSessionId(mContext));
        // Removed and put back after control(), so the map holds the control last used for the
        // uid.
        BaseControl control = mControls.remove(uid);
        if (control == null) {
            control = new BaseControl() {
                @Override
                public void onSuccess(final String uid, byte[] out) {
                    LibLog.i(TAG, "onSuccess()-uid:" + uid);
                    final int onOff = mOnOffs.get(uid);
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // The DAO is created on the first success and reused afterwards.
                            if (mGatewayDao == null) {
                                mGatewayDao = new GatewayDao(mContext);
                            }
                            mGatewayDao.updStatus(uid, onOff);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {

                        }
                    }.execute();
                    // The result is reported without waiting for the database update.
                    callBack(uid, 0);
                }

                @Override
                public void onFailure(String uid, int errorCode) {
                    LibLog.e(TAG, "onFailure()-uid:" + uid + ",errorCode:" + errorCode);
                    callBack(uid, errorCode);
                }

            };
        }
        control.control(mContext, uid, out);
        mControls.put(uid, control);
    }


    private void callBack(String uid, int errorCode) {
        // Without a listener this returns before touching mUids or mControls.
        if (mControlResult == null) {
            return;
        }
        // Only uids still awaited are reported, each once; results arriving after cancel, and
        // repeated results, are dropped.
        if (mUids.remove(uid) != null) {
            mControls.remove(uid);
            if (errorCode == 0) {
                // Reports the value last requested for the uid, DeviceStatus.ON or OFF.
                mControlResult.onSuccess(uid, mOnOffs.get(uid));
            } else {
                mControlResult.onFailure(uid, errorCode);
            }
        }
    }


    public void setOnControlResultListener(WifiSocketControlResult controlResult) {
        mControlResult = controlResult;
    }


}
