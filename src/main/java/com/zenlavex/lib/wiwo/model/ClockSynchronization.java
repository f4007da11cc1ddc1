/*
 * Sets a gateway's clock, and optionally its time zone and daylight-saving mode, through a chain
 * of asynchronous steps whose final result goes to one ClockSyncListener. syncCurrentPhoneTime
 * goes straight to the clock-sync command. syncTimezone first runs RtControl on the gateway table,
 * then computes the DST code, sends a gateway-table modify command with the new zone, saves zone
 * and DST locally, and only then syncs the clock. The uid and DST code live in fields shared by
 * these steps, so one instance should run one sync at a time. cancel only sets a flag that stops
 * later steps and callbacks.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.constant.Constant;
import com.zenlavex.lib.wiwo.constant.Dst;
import com.zenlavex.lib.wiwo.constant.Table;
import com.zenlavex.lib.wiwo.constant.TableAction;
import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.control.BaseControl;
import com.zenlavex.lib.wiwo.control.RtControl;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.core.TableManager;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.SessionIdCache;
import com.zenlavex.lib.wiwo.util.DateUtil;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.TableUtil;

import java.io.UnsupportedEncodingException;

public class ClockSynchronization {
    private static final String TAG = ClockSynchronization.class.getSimpleName();
    private Context mContext;
    private int mDst;
    private String mUid;
    private ClockSyncListener mClockSyncListener;
    // 是否取消.
    private boolean isCanceled = false;

    public ClockSynchronization(Context context) {
        this.mContext = context;
    }

    /**
     * 同步手机当前时间
     *
     * @param uid
     */
    public void syncCurrentPhoneTime(String uid) {
        // Each sync clears any earlier cancel. Unlike syncTimezone, a null uid is not checked
        // here.
        mUid = uid;
        isCanceled = false;
        doCs();
    }

    /**
     * 同步时区
     *
     * @param timeZone 需要修改的时区
     */
    public void syncTimezone(String uid, final float timeZone, boolean isSummerTime) {
        mUid = uid;
        isCanceled = false;
        if (uid == null) {
            callBack(WiwoError.ARGUMENT_WRONG);
        } else if (!DateUtil.checkTimeZone(timeZone)) {
            callBack(WiwoError.TIMEZONE_WRONG);
        } else {
            // The time-zone change begins with RtControl on the gateway table; the modify command
            // is built only after it reports 0.
            doRt(timeZone, isSummerTime);
        }
    }

    private void doRt(final float timeZone, final boolean isSummerTime) {
        RtControl rtControl = new RtControl() {

            @Override
            public void onRtResult(String rtUid, int result) {

                LibLog.d(TAG, "onRtResult()-rtUid:" + rtUid + ",result:" + result);
                // A cancel between sending and this result suppresses both the following steps and
                // any callback.
                if (isCanceled) {
                    LibLog.e(TAG, "onRtResult()-canceled");
                    return;
                }
                if (result == 0) {
                    initDST(timeZone, isSummerTime);
                    // The zone is narrowed to int, so 5.5 is sent as 5; the half hour is carried
                    // only by the DST code chosen in initDST.
                    doModifyTimezone((int) timeZone);
                } else {
                    callBack(result);
                }
            }
        };
        rtControl.rt(mContext, mUid, Table.GATEWAY);
    }

    private void initDST(float timeZone, boolean isSummerTime) {
        // The float is turned into text and the digits after the point are read. For example, 5.5
        // gives "5.5", so d=5 and a half-hour code is chosen, while 8.0 gives "8.0", so d=0 and a
        // whole-hour code is chosen.
        String timeStr = new StringBuilder().append(timeZone).toString();
        int index = timeStr.indexOf(".");
        int d;
        if (index > 0) {
            d = Integer.valueOf(timeStr.substring(index + 1));
            if (d == 5) {//相对于0.5小时，0.5对应.5，即d=5;
                if (isSummerTime) {//半时区的夏令时
                    mDst = Dst.DST_NORMAL_5;
                } else {//半时区的非夏令时
                    mDst = Dst.DST_NO_USE_5;
                }
            } else {//整数时间
                if (isSummerTime) {//整时区的夏令时
                    mDst = Dst.DST_NORMAL;
                } else {//整时区非夏令时
                    mDst = Dst.DST_NO_USE;
                }
            }
        }
    }

    private void doModifyTimezone(final int timeZone) {
        byte[] tmCmd = getTmCmd(timeZone);
        // On a null command getTmCmd has already reported SYSTEM_ERROR, so no further step runs.
        if (tmCmd != null) {
            BaseControl baseControl = new BaseControl() {
                @Override
                public void onSuccess(String uid, byte[] cmd) {
                    LibLog.i(TAG, "onSuccess()-uid:" + uid);
                    if (isCanceled) {
                        return;
                    }
                    // The local gateway row is updated only after the device accepts the change,
                    // and the clock sync follows. A failure skips both steps.
                    new GatewayDao(mContext).updTimeZoneAndDST(uid, timeZone, mDst);
                    doCs();
                }

                @Override
                public void onFailure(String uid, int errorCode) {
                    callbackError(uid, errorCode);
                }
            };
            baseControl.control(mContext, mUid, tmCmd);
        }
    }

    private void doCs() {
        byte[] csCmd = getCsCmd();
        BaseControl baseControl = new BaseControl() {
            @Override
            public void onSuccess(String uid, byte[] cmd) {
                LibLog.i(TAG, "onSuccess()-uid:" + uid);
                if (isCanceled) {
                    return;
                }
                callBack(0);
            }

            @Override
            public void onFailure(String uid, int errorCode) {
                callbackError(uid, errorCode);
            }
        };
        baseControl.control(mContext, mUid, csCmd);
    }

    private byte[] getCsCmd() {
        // 设备时间从1900年起算
        long currTime = System.currentTimeMillis() / 1000 + Constant.ADD_SYNC_CLOCK;
        return CmdManage.getClockSynchronizationCmd(mUid, SessionIdCache.getSessionId(mContext), currTime);
    }

    private byte[] getTmCmd(int timeZone) {
        GatewayDao gatewayDao = new GatewayDao(mContext);
        Gateway gateway = gatewayDao.queryGatewayByUid(mUid);
        if (gateway != null) {
            // The gateway object is changed in memory only; the database is written in
            // doModifyTimezone once the device accepts the command.
            gateway.setTimeZone(timeZone);
            gateway.setDST(mDst);
            byte[] bytes;
            try {
                TableManager tableManager = new TableManager();
                // The whole gateway row, carrying the new zone and DST code, is serialized as a
                // MODIFY on the gateway table.
                bytes = tableManager.getModifyTableCmd(TableAction.MODIFY, gateway, TableUtil.getTableNameByTableNo(Table.GATEWAY));
                if (bytes != null) {
                    return bytes;
                } else {
                    callBack(WiwoError.SYSTEM_ERROR);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                callBack(WiwoError.SYSTEM_ERROR);
            }
        } else {
            callBack(WiwoError.SYSTEM_ERROR);
        }
        return null;
    }

    /**
     * 取消当次同步时间
     */
    public void cancel() {
        // Only sets the flag; no callback is made for the cancel, and commands already sent are
        // not withdrawn.
        isCanceled = true;
    }

    private void callbackError(String uid, int errorCode) {
        LibLog.e(TAG, "onFailure()-uid:" + uid + ",errorCode:" + errorCode);
        if (isCanceled) {
            return;
        }
        callBack(errorCode);
    }

    /**
     * Reports mUid, the uid of the latest sync call, not the uid passed into the BaseControl
     * callbacks.
     */
    private void callBack(int errorCode) {
        if (mClockSyncListener != null) {
            if (errorCode == 0) {
                mClockSyncListener.onSuccess(mUid);
            } else {
                mClockSyncListener.onFailure(mUid, errorCode);
            }
        }
    }

    public void setClockSyncListener(ClockSyncListener clockSyncListener) {
        // Passing null drops all later results.
        this.mClockSyncListener = clockSyncListener;
    }

    /**
     * 时钟同步的回调接口
     */
    public interface ClockSyncListener {
        void onSuccess(String uid);

        void onFailure(String uid, int error);
    }

}
