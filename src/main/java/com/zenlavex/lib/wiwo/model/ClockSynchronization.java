package com.zenlavex.lib.wiwo.model;

import android.content.Context;

import com.zenlavex.lib.wiwo.bo.Gateway;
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
            callBack(51);
        } else if (!DateUtil.checkTimeZone(timeZone)) {
            callBack(52);
        } else {
            doRt(timeZone, isSummerTime);
        }
    }

    private void doRt(final float timeZone, final boolean isSummerTime) {
        RtControl rtControl = new RtControl() {

            @Override
            public void onRtResult(String rtUid, int result) {

                LibLog.d(TAG, "onRtResult()-rtUid:" + rtUid + ",result:" + result);
                if (isCanceled) {
                    LibLog.e(TAG, "onRtResult()-canceled");
                    return;
                }
                if (result == 0) {
                    initDST(timeZone, isSummerTime);
                    doModifyTimezone((int) timeZone);
                } else {
                    callBack(result);
                }
            }
        };
        rtControl.rt(mContext, mUid, 4);
    }

    private void initDST(float timeZone, boolean isSummerTime) {
        String timeStr = new StringBuilder().append(timeZone).toString();
        int index = timeStr.indexOf(".");
        int d;
        if (index > 0) {
            d = Integer.valueOf(timeStr.substring(index + 1));
            if (d == 5) {//相对于0.5小时，0.5对应.5，即d=5;
                if (isSummerTime) {//半时区的夏令时
                    mDst = 2;
                } else {//半时区的非夏令时
                    mDst = 3;
                }
            } else {//整数时间
                if (isSummerTime) {//整时区的夏令时
                    mDst = 0;
                } else {//整时区非夏令时
                    mDst = 1;
                }
            }
        }
    }

    private void doModifyTimezone(final int timeZone) {
        byte[] tmCmd = getTmCmd(timeZone);
        if (tmCmd != null) {
            BaseControl baseControl = new BaseControl() {
                @Override
                public void onSuccess(String uid, byte[] cmd) {
                    LibLog.i(TAG, "onSuccess()-uid:" + uid);
                    if (isCanceled) {
                        return;
                    }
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
        long currTime = System.currentTimeMillis() / 1000 + 2208988800L;
        byte[] csCmd = CmdManage.getClockSynchronizationCmd(mUid, SessionIdCache.getSessionId(mContext), currTime);
        return csCmd;
    }

    private byte[] getTmCmd(int timeZone) {
        GatewayDao gatewayDao = new GatewayDao(mContext);
        Gateway gateway = gatewayDao.queryGatewayByUid(mUid);
        if (gateway != null) {
            gateway.setTimeZone(timeZone);
            gateway.setDST(mDst);
            byte[] bytes;
            try {
                TableManager tableManager = new TableManager();
                bytes = tableManager.getModifyTableCmd(1, gateway, TableUtil.getTableNameByTableNo(4));
                if (bytes != null) {
                    return bytes;
                } else {
                    callBack(13);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                callBack(13);
            }
        } else {
            callBack(13);
        }
        return null;
    }

    /**
     * 取消当次同步时间
     */
    public void cancel() {
        isCanceled = true;
    }

    private void callbackError(String uid, int errorCode) {
        LibLog.e(TAG, "onFailure()-uid:" + uid + ",errorCode:" + errorCode);
        if (isCanceled) {
            return;
        }
        callBack(errorCode);
    }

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
