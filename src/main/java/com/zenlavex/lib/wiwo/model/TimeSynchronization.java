/*
 * Checks which stored gateways need their clock or time zone set from the phone, then sends those
 * updates and reports progress. timeSync validates the network and the zone, derives a DST code,
 * and scans the gateways on a background thread. The resulting list is posted to a main-looper
 * Handler, which hands each device to its own ClockSynchronization. Three uid maps filled by the
 * scan hold the shared state: one marks zone updates, one marks clock-only updates, and one counts
 * pending replies, so the finish callback fires once every queued device has answered.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.constant.Constant;
import com.zenlavex.lib.wiwo.constant.DeviceRunStatus;
import com.zenlavex.lib.wiwo.constant.Dst;
import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.core.WiwoService;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.util.DateUtil;
import com.zenlavex.lib.wiwo.util.DeviceTool;
import com.zenlavex.lib.wiwo.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 时间同步.
 */
public class TimeSynchronization {
    private Context mContext;
    private static final int WHAT_SEARCH_DEVICES = 0;
    /**
     * Uids still awaiting a sync reply; each queued device adds one entry and isFinish removes it.
     * Only keys matter, since values are always 0.
     */
    private Map<String, Integer> mCountMap = new HashMap<>();
    /**
     * Uids whose zone and DST already match but whose clock has drifted; they get only the phone
     * time.
     */
    private Map<String, Integer> mTimeMap = new HashMap<>();
    /**
     * Uids whose zone or DST code differs from the requested one; they get a time zone update
     * instead.
     */
    private Map<String, Integer> mTimeZoneMap = new HashMap<>();
    private TimeSynchronizationListener mTimeSynchronizationListener;
    /**
     * Requested zone in hours, possibly fractional; it stays 8 until timeSync stores a validated
     * value.
     */
    private float mTimeZone = 8;
    /**
     * DST code from initDST, compared with each gateway's DST field during the scan.
     */
    private int mDst;

    public TimeSynchronization(Context context) {
        mContext = context;
    }


    /**
     * Every outcome goes through the listener, including early errors, which arrive as
     * onTimeSyncFinish without any device list.
     */
    public void timeSync(float timeZone, boolean isDST, TimeSynchronizationListener timeSynchronizationListener) {
        mTimeSynchronizationListener = timeSynchronizationListener;
        int networkType = NetUtil.checkNetNew(mContext);
        // Any type other than 0 is reported as NOT_WIFI and stops the sync.
        if (networkType != 0) {
            callBack(WiwoError.NOT_WIFI);
            return;
        }
        if (!DateUtil.checkTimeZone(timeZone)) {
            callBack(WiwoError.TIMEZONE_WRONG);
            return;
        }
        mTimeZone = timeZone;
        // mTimeZone and mDst must be set before the thread starts, since the scan compares
        // gateways against them.
        initDST(timeZone, isDST);
        // The gateway database query runs off the caller's thread, and its list is handed back to
        // the main looper.
        new Thread() {
            @Override
            public void run() {
                List<Device> devices = getTimeSyncDevices();
                Message msg = mHandler.obtainMessage();
                msg.obj = devices;
                msg.what = WHAT_SEARCH_DEVICES;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Returns null when no gateways are stored, and an empty list when gateways exist but none
     * qualify; both end in a finish with 0. The maps are cleared first so entries from an earlier
     * run cannot count in this one.
     */
    public List<Device> getTimeSyncDevices() {
        mCountMap.clear();
        mTimeZoneMap.clear();
        mTimeMap.clear();
        List<Gateway> gateways = new GatewayDao(mContext).queryAllGateways();
        if (gateways != null && gateways.size() > 0) {
            List<Device> devices = new ArrayList<>();
            // The cast truncates toward zero, so a zone of 5.5 compares as 5 and -3.5 as -3; the
            // half hour is carried by mDst instead.
            int tz = (int) mTimeZone;
            long currentTime = System.currentTimeMillis() / 1000;
            Map<String, Integer> statusMap = WiwoService.DEVICE_STATUS_MAP;
            for (Gateway gateway : gateways) {
                String uid = gateway.getUid();
                // Only gateways reached over UDP whose status is CL_SUCCESS or at least RT_SUCCESS
                // are considered; all others are skipped.
                if (SocketModelCahce.getModel(mContext, uid) == SocketModelCahce.UDP && statusMap.containsKey(uid) && (statusMap.get(uid) == DeviceRunStatus.CL_SUCCESS || statusMap.get(uid) >= DeviceRunStatus.RT_SUCCESS)) {
                    // 网关时间从1900年起算,换算为Unix时间
                    long time = gateway.getTime() - Constant.ADD_SYNC_CLOCK;
                    if (gateway.getTimeZone() == tz && gateway.getDST() == mDst) {//时区一致时只检查时间差.
                        // Allows up to 300 seconds of drift: a gateway 301 seconds off is queued
                        // for a clock update, while one exactly 300 seconds off is not.
                        if (Math.abs(time - currentTime) > 300L) {
                            devices.add(DeviceTool.gateway2Device(gateway));
                            mTimeMap.put(uid, 0);//设备对时
                            mCountMap.put(uid, 0);
                        }
                    } else {
                        devices.add(DeviceTool.gateway2Device(gateway));
                        mTimeZoneMap.put(uid, 0);//时区对时.
                        mCountMap.put(uid, 0);
                    }
                }
            }
            return devices;
        }
        return null;
    }


    /**
     * Derives mDst from the zone's decimal text. 5.5 gives "5.5", and the digit after the dot is
     * 5, so a half-hour code is picked; 8.0 gives "8.0", so a whole-hour code is picked. Any other
     * fraction, such as "75" from 5.75, also takes a whole-hour code. When no dot is found after
     * the first character, mDst keeps its earlier value.
     */
    private void initDST(float timeZone, boolean isDST) {
        String tz = timeZone + "";
        int index = tz.indexOf(".");
        if (index > 0) {
            int d = Integer.valueOf(tz.substring(index + 1));
            if (d == 5) {//半小时时区
                if (isDST) {
                    mDst = Dst.DST_NORMAL_5;
                } else {
                    mDst = Dst.DST_NO_USE_5;
                }
            } else {
                if (isDST) {
                    mDst = Dst.DST_NORMAL;
                } else {
                    mDst = Dst.DST_NO_USE;
                }
            }
        }
    }


    /**
     * Runs on the main thread. With no listener set, the scan result is dropped and no sync is
     * started.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SEARCH_DEVICES:
                    if (mTimeSynchronizationListener != null) {
                        List<Device> devices = (List<Device>) msg.obj;
                        if (devices != null && devices.size() > 0) {
                            mTimeSynchronizationListener.onTimeSyncDevices(devices);
                            doTimeSync(devices);
                        } else {
                            mTimeSynchronizationListener.onTimeSyncDevices(null);
                            // No device needs a change, so the run finishes at once with 0.
                            callBack(0);
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Zone updates take precedence over clock updates, and the DST flag sent is true only for the
     * two normal DST codes. Each device gets its own ClockSynchronization, so replies may arrive
     * in any order. Each reply reports its uid and then checks whether it was the last one
     * pending.
     */
    private void doTimeSync(List<Device> devices) {
        for (Device device : devices) {
            ClockSynchronization clockSynchronization = new ClockSynchronization(mContext);
            clockSynchronization.setClockSyncListener(new ClockSynchronization.ClockSyncListener() {
                @Override
                public void onSuccess(String uid) {
                    TimeSynchronization.this.callBack(uid, 0);
                    if (isFinish(uid)) {
                        callBack(0);
                    }
                }

                @Override
                public void onFailure(String uid, int errorCode) {
                    TimeSynchronization.this.callBack(uid, errorCode);
                    if (isFinish(uid)) {
                        callBack(0);
                    }
                }
            });
            String uid = device.getUid();
            if (mTimeZoneMap.containsKey(uid)) {
                clockSynchronization.syncTimezone(uid, mTimeZone, mDst == Dst.DST_NORMAL || mDst == Dst.DST_NORMAL_5);
            } else if (mTimeMap.containsKey(uid)) {
                clockSynchronization.syncCurrentPhoneTime(uid);
            }
        }
    }

    /**
     * Returns true once no uid is pending; with three queued uids, the third reply returns true.
     */
    private boolean isFinish(String uid) {
        mCountMap.remove(uid);
        if (mCountMap.size() <= 0) {
            return true;
        }
        return false;
    }

    private void callBack(String uid, int result) {
        if (mTimeSynchronizationListener != null) {
            mTimeSynchronizationListener.onTimeSync(uid, result);
        }
    }

    private void callBack(int result) {
        if (mTimeSynchronizationListener != null) {
            mTimeSynchronizationListener.onTimeSyncFinish(result);
        }
    }


    /**
     * onTimeSyncDevices receives the queued devices or null, and onTimeSync receives each uid's
     * result. onTimeSyncFinish reports 0 after all replies even when some devices failed, so
     * per-device failures are seen only through onTimeSync.
     */
    public interface TimeSynchronizationListener {
        void onTimeSyncDevices(List<Device> devices);

        /**
         * 同步网关时间结果
         */
        void onTimeSync(String uid, int result);

        void onTimeSyncFinish(int result);
    }

}
