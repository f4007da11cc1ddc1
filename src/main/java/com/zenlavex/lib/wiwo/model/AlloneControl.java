/*
 * Sends control commands to devices attached to a host. Infrared requests send either raw IR bytes
 * or a stored code looked up by device index and button command. RF light and curtain requests are
 * built from the device row's RF key and id. Each request wraps an anonymous BaseControl whose
 * success or failure goes through callBack to the one listener set with setOnAlloneControlResult,
 * where 0 means success. Requests started by irControl and control are kept in mControls under a
 * "uid-index" key so cancel can reach them, and finishControl drops the entry once a result
 * arrives.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Infrared;
import com.zenlavex.lib.wiwo.constant.DeviceStatus;
import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.control.BaseControl;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.dao.DeviceDao;
import com.zenlavex.lib.wiwo.dao.InfraredDao;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.i.AlloneControlResult;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlloneControl {

    private static final String TAG = SocketControl.class.getSimpleName();

    private Context mContext;

    private Map<String, Integer> mResults = new ConcurrentHashMap<String, Integer>();
    /**
     * In-flight controls keyed by getMapKey. A second request for the same uid and index
     * overwrites the stored reference, so cancel reaches only the latest one.
     */
    private Map<String, BaseControl> mControls = new ConcurrentHashMap<String, BaseControl>();

    private DeviceDao mDeviceDao;

    private AlloneControlResult mAlloneControlResult;

    public AlloneControl(Context context) {
        this.mContext = context;
        mDeviceDao = new DeviceDao(context);
    }

    /**
     * 通过红外数据直接控制.
     *
     * @param uid 主机的uid.
     * @param ir  红外数据.
     */
    public void infraredControl(final String uid, byte[] ir) {
        // A null uid or null IR array is reported as ARGUMENT_WRONG through the listener and
        // nothing is sent. This path is never stored in mControls, so cancel cannot stop it.
        if (uid != null && ir != null) {
            BaseControl baseControl = new BaseControl() {

                @Override
                public void onSuccess(String uid, byte[] cmd) {
                    callBack(uid, 0);
                }

                @Override
                public void onFailure(String uid, int errorCode) {
                    callBack(uid, errorCode);
                }
            };
            // The raw IR bytes are wrapped into a host command for this uid by CmdManage before
            // sending.
            baseControl.control(mContext, uid, CmdManage.getIrCtrlCmd(mContext, uid, ir));
        } else {
            callBack(uid, WiwoError.ARGUMENT_WRONG);
        }
    }

    /**
     * 通过红外设备和按钮控制命令控制
     *
     * @param uid         主机的uid
     * @param deviceIndex 设备的序号
     * @param command     控制按钮的命令
     */
    public void infraredControl(final String uid, final int deviceIndex, final String command) {
        LibLog.d(TAG, "infraredControl()-uid[" + uid + "],deviceIndex[" + deviceIndex + "],command[" + command + "]");
        if (uid != null && command != null) {
            // The stored code is read from the database off the UI thread. onPostExecute then
            // passes the bytes to irControl on the UI thread, or null when no row matches uid,
            // index and command.
            new AsyncTask<Void, Void, byte[]>() {

                @Override
                protected byte[] doInBackground(Void... params) {
                    Infrared infrared = new InfraredDao(mContext).queryInfrared(uid, deviceIndex, command);
                    if (infrared != null) {
                        return infrared.getIr();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(byte[] result) {
                    irControl(uid, deviceIndex, command, result);
                }
            }.execute();
        } else {
            callBack(uid, WiwoError.ARGUMENT_WRONG);
        }
    }

    /**
     * 测试红外数据
     *
     * @param uid         主机的uid
     * @param deviceIndex 设备的序号
     * @param command     控制按钮的命令
     * @param ir          需要测试的红外数据.
     */
    public void infraredTest(final String uid, final int deviceIndex, final String command, byte[] ir) {
        // Test bytes take the same path as a stored code, so a successful test also records this
        // command through updPrevioudsStatus.
        irControl(uid, deviceIndex, command, ir);
    }

    private void irControl(final String uid, final int deviceIndex, final String command, byte[] ir) {

        // Null here means no stored code was found for the command, or the test was given no
        // bytes; both report UNFOUND_INFOARED_CODE.
        if (ir == null) {
            callBack(uid, WiwoError.UNFOUND_INFOARED_CODE);
            return;
        } else {
            byte[] out = CmdManage.getIrCtrlCmd(mContext, uid, ir);
            BaseControl baseControl = new BaseControl() {

                @Override
                public void onSuccess(String uid, byte[] cmd) {
                    // The command is recorded as the device's previous status before the listener
                    // hears of the success; on failure nothing is recorded.
                    new InfraredDao(mContext).updPrevioudsStatus(uid, deviceIndex, command);
                    callBack(uid, 0);
                    finishControl(uid, deviceIndex);
                }

                @Override
                public void onFailure(String uid, int errorCode) {
                    callBack(uid, errorCode);
                    finishControl(uid, deviceIndex);
                }
            };
            baseControl.control(mContext, uid, out);
            // Stored under the "uid-index" key so cancel(uid, deviceIndex) can reach this control.
            mControls.put(getMapKey(uid, deviceIndex), baseControl);
        }
    }

    /**
     * Lights and curtains share the ON and OFF codes; which device acts depends only on the RF key
     * and RF id stored for deviceIndex.
     */
    public void onLight(String uid, int deviceIndex) {
        rfControl(uid, deviceIndex, DeviceStatus.ON);
    }

    public void offLight(String uid, int deviceIndex) {
        rfControl(uid, deviceIndex, DeviceStatus.OFF);
    }

    public void openCurtain(String uid, int deviceIndex) {
        rfControl(uid, deviceIndex, DeviceStatus.ON);
    }

    public void closeCurtain(String uid, int deviceIndex) {
        rfControl(uid, deviceIndex, DeviceStatus.OFF);
    }

    public void stopCurtain(String uid, int deviceIndex) {
        rfControl(uid, deviceIndex, DeviceStatus.STOP_CURTAIN);
    }

    private void rfControl(String uid, int deviceIndex, int cmd) {
        // The device lookup runs on a new plain thread, so an UNFOUND_DEVICE callBack is delivered
        // on that background thread rather than the UI thread.
        new Thread() {
            @Override
            public void run() {
                Device device = mDeviceDao.queryDevice(uid, deviceIndex);
                if (device == null) {
                    callBack(uid, WiwoError.UNFOUND_DEVICE);
                    return;
                }
                // The RF command carries the session id from WiwoGlobal plus the device's RF key
                // and RF id.
                byte[] out = CmdManage.getRfCtrlCmd(uid, WiwoGlobal.getSessionId(mContext), cmd, device.getRfKey(),
                        device.getRfid());
                control(uid, deviceIndex, out);
            }
        }.start();
    }

    /**
     * 取消控制
     */
    public void cancel(String uid, int deviceIndex) {
        // The control is removed from the map before it is cancelled. This method makes no
        // listener callback of its own.
        String mapKey = getMapKey(uid, deviceIndex);
        BaseControl baseControl = mControls.remove(mapKey);
        if (baseControl != null) {
            baseControl.cancel();
            baseControl = null;
        }
        mResults.remove(mapKey);
    }

    private void control(final String uid, final int deviceIndex, byte[] out) {
        BaseControl baseControl = new BaseControl() {
            @Override
            public void onSuccess(String uid, byte[] cmd) {
                callBack(uid, 0);
                finishControl(uid, deviceIndex);
            }

            @Override
            public void onFailure(String uid, int errorCode) {
                callBack(uid, errorCode);
                finishControl(uid, deviceIndex);
            }
        };
        baseControl.control(mContext, uid, out);
        mControls.put(getMapKey(uid, deviceIndex), baseControl);
    }

    private String getMapKey(String uid, int deviceIndex) {
        // String.valueOf turns a null uid into "null", so uid null with index 3 gives "null-3",
        // and uid "ab" with index 2 gives "ab-2".
        return new StringBuilder(String.valueOf(uid)).append("-").append(deviceIndex).toString();
    }

    private void callBack(String uid, int errorCode) {
        // With no listener set, every result is dropped.
        if (mAlloneControlResult != null) {
            if (errorCode == 0) {
                mAlloneControlResult.onSuccess(uid);
            } else {
                mAlloneControlResult.onFailure(uid, errorCode);
            }
        }
    }

    private void finishControl(final String uid, int deviceIndex) {
        String mapKey = getMapKey(uid, deviceIndex);
        mResults.remove(mapKey);
        mControls.remove(mapKey);
    }

    public void setOnAlloneControlResult(AlloneControlResult alloneControlResult) {
        // A null argument is ignored, so once a listener is set it can be replaced but never
        // cleared.
        if (alloneControlResult != null) {
            this.mAlloneControlResult = alloneControlResult;
        }
    }

}
