/*
 * Discovers gateways and brings each one online before it reports the list. search runs a
 * QaControl query: onQaReturn forwards each discovered uid to onSearch, and onQaResult starts cl
 * for every gateway returned. Each successful connect leads to rt on the VERSION table. cl
 * failures and rt results fill mFailUids and mSuccessUids until isFinish holds; callBack then
 * deletes the failed gateways through GatewayDao and reports the gateways that
 * queryAllNewGateways(1) returns. The static sStatus allows one search at a time across all
 * instances, and isCancel together with the captured mQaControl drops results of cancelled or
 * older searches.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.constant.DeviceRunStatus;
import com.zenlavex.lib.wiwo.constant.Table;
import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.control.ClControl;
import com.zenlavex.lib.wiwo.control.QaControl;
import com.zenlavex.lib.wiwo.control.RtControl;
import com.zenlavex.lib.wiwo.core.WiwoService;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.util.DeviceTool;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 搜索设备
 *
 */
public class SearchDevice {
    private static final String TAG = SearchDevice.class.getSimpleName();
    /**
     * Static, so a search started by one instance blocks search on every other instance until it
     * finishes, fails or is cancelled.
     */
    private static volatile SearchStatus sStatus;
    private Context mContext;
    private QaControl mQaControl;
    /**
     * 已经连接成功的设备UID
     */
    private Map<String, Integer> mSuccessUids = new HashMap<>();
    /**
     * 已经连接失败的设备UID
     */
    private Map<String, Integer> mFailUids = new HashMap<>();
    private SearchDeviceListener mSearchDeviceListener;
    /**
     * Number of gateways in the query result; isFinish compares the two maps against it.
     */
    private int mUidCount;
    /**
     * Set by cancel and reset by each search; every callback checks it before changing state.
     */
    private boolean isCancel = false;

    private enum SearchStatus {
        /**
         * 正常
         */
        NORMAL,
        /**
         * 正在搜索设备
         */
        SEARCHING
    }

    public interface SearchDeviceListener {
        void onSearch(String uid);

        void onSearchFinish(List<Device> wifiSockets);

        void onSearchError(int error);
    }


    /**
     * 搜索智能设备。<br/>
     *
     * @param context 应用上下文。
     */
    public void search(final Context context) {
        LibLog.e(TAG, "search()-Search start");
        // The flag update runs off the main thread, and the search starts from onPostExecute only
        // after it, passing true for receiveExistDevices.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                GatewayDao gatewayDao = new GatewayDao(context);
                gatewayDao.updAllNewFlags();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                search(context, true);
            }
        }.execute();
    }

    public void search(final Context context, boolean receiveExistDevices) {
        // A second call while a search runs returns without any listener callback.
        if (sStatus == SearchStatus.SEARCHING) {
            LibLog.w(TAG, "search()-searching");
            return;
        }
        mContext = context;
        isCancel = false;
        sStatus = SearchStatus.SEARCHING;
        // The result maps and count are reset before the network check, so results of an earlier
        // search do not carry over.
        mSuccessUids.clear();
        mFailUids.clear();
        mUidCount = 0;
        int netStatus = NetUtil.checkNet(context);
        // Only status 0 proceeds; -1 is reported as NET_NOT_CONNECT and any other value as
        // NOT_WIFI, with sStatus set back to NORMAL.
        if (netStatus != 0) {
            sStatus = SearchStatus.NORMAL;
            if (mSearchDeviceListener != null) {
                mSearchDeviceListener.onSearchError(netStatus == -1 ? WiwoError.NET_NOT_CONNECT : WiwoError.NOT_WIFI);
            }
            return;
        }
        mQaControl = new QaControl() {
            @Override
            public void onQaResult(int result, final List<Gateway> list) {
                if (isCancel) {
                    return;
                }
                LibLog.d(TAG, "onQaResult()-result:" + result + ",gateways:" + list);
                // A failed, null or empty query result ends the search with TIMEOUT, without
                // callBack.
                if (result != 0 || list == null || list.size() == 0) {
                    sStatus = SearchStatus.NORMAL;
                    if (mSearchDeviceListener != null) {
                        mSearchDeviceListener.onSearchError(WiwoError.TIMEOUT);
                    }
                } else {
                    // The count comes from the full list before the loop, so isFinish compares
                    // against every gateway returned.
                    mUidCount = list.size();
                    for (Gateway gateway : list) {
                        String uid = gateway.getUid();
                        cl(uid);
                    }
                }
            }

            @Override
            public void onQaReturn(String uid) {
                callback(uid);
            }
        };
        mQaControl.qa(context, receiveExistDevices);
    }

    /**
     * 连接智能设备。<br/>
     *
     * @param uid 网关的MAC地址。
     */
    private void cl(final String uid) {
        // Captures the QaControl of the search that started this connect; a later search replaces
        // mQaControl, and the comparison below then discards this result.
        final QaControl qaControl = mQaControl;
        ClControl clControl = new ClControl() {
            @Override
            public void onClResult(String clUid, int result) {
                LibLog.d(TAG, "onClResult()-clUid:" + clUid + ",result:" + result);
                // Results of a cancelled search, or of one before the current search, are dropped.
                if (isCancel || qaControl != mQaControl) {
                    return;
                }
                if (result != 0) {
                    // 连接设备失败
                    WiwoService.DEVICE_STATUS_MAP.put(clUid, DeviceRunStatus.CL_FAIL);
                    mFailUids.put(clUid, result);
                    if (isFinish()) {
                        sStatus = SearchStatus.NORMAL;
                        callBack();
                    }
                } else {
                    // 连接设备成功
                    WiwoService.DEVICE_STATUS_MAP.put(clUid, DeviceRunStatus.CL_SUCCESS);
                    // A successful connect is not counted yet; the uid reaches mSuccessUids or
                    // mFailUids only when rt answers.
                    rt(clUid, Table.VERSION);
                }
            }
        };
        clControl.cl(mContext, uid);
    }

    private void rt(String uid, int tableNo) {
        // Same capture as in cl, so rt results of an older search are ignored.
        final QaControl qaControl = mQaControl;
        RtControl rtControl = new RtControl() {

            @Override
            public void onRtResult(String rtUid, int result) {
                LibLog.d(TAG, "onRtResult()-rtUid:" + rtUid + ",result:" + result);
                if (isCancel || qaControl != mQaControl) {
                    return;
                }
                if (result != 0) {
                    mFailUids.put(rtUid, result);
                    WiwoService.DEVICE_STATUS_MAP.put(rtUid, DeviceRunStatus.RT_FAIL);
                } else {
                    mSuccessUids.put(rtUid, result);
                    WiwoService.DEVICE_STATUS_MAP.put(rtUid, DeviceRunStatus.RT_SUCCESS);
                }
                LibLog.d(TAG, "onRtResult()-successCount:" + mSuccessUids.size() + ",failCount:" + mFailUids.size() + ",uidCount:" + mUidCount);
                // 连接搜索到的设备完成
                if (isFinish()) {
                    sStatus = SearchStatus.NORMAL;
                    callBack();
                }
            }
        };
        rtControl.rt(mContext, uid, tableNo);
    }

    /**
     * 退出搜索。
     */
    public void cancel() {
        // Pending cl and rt callbacks then return early, and a callBack still in its background
        // step delivers nothing to the listener.
        isCancel = true;
        sStatus = SearchStatus.NORMAL;
        if (mQaControl != null) {
            mQaControl.cancel();
        }
    }

    /**
     * Finished when the successes reach the count, or when successes and failures together equal
     * it. Example: three gateways with two rt successes and one cl failure give 2 + 1 == 3, so the
     * search finishes; with 2 successes and no failures it keeps waiting.
     */
    private boolean isFinish() {
        return mSuccessUids.size() >= mUidCount || mUidCount == mSuccessUids.size() + mFailUids.size();
    }

    /**
     * Per-uid progress callback, unlike callBack, which reports the whole search.
     */
    private void callback(String uid) {
        if (mSearchDeviceListener == null) {
            return;
        }
        mSearchDeviceListener.onSearch(uid);
    }

    private void callBack() {
        sStatus = SearchStatus.NORMAL;
        if (mSearchDeviceListener == null) {
            return;
        }
        // The counts are taken on the calling thread before the background task; successCount
        // decides between finish and error in onPostExecute.
        final int successCount = mSuccessUids.size();
        final int failCount = mFailUids.size();
        new AsyncTask<Void, Void, List<Device>>() {
            @Override
            protected List<Device> doInBackground(Void... voids) {
                GatewayDao gatewayDao = new GatewayDao(mContext);
                // Gateways that answered the query but failed to connect or sync are deleted, so
                // they are absent from the new-gateway list queried next.
                if (failCount > 0) {
                    List<String> faiList = new ArrayList<>();
                    for (String failUid : mFailUids.keySet()) {
                        faiList.add(failUid);
                    }
                    gatewayDao.delGateways(faiList);
                    LibLog.w(TAG, "callBack()-删除查询到但登录或数据同步失败的设备faiList:" + faiList);
                }
                // allGateways is only logged; the result is built from queryAllNewGateways(1).
                List<Gateway> allGateways = gatewayDao.queryAllGateways();
                List<Gateway> gateways = gatewayDao.queryAllNewGateways(1);
                LibLog.d(TAG, "callBack(" + allGateways.size() + ")-allGateways:" + allGateways);
                LibLog.d(TAG, "callBack(" + gateways.size() + ")-gateways:" + gateways);

                List<Device> devices = new LinkedList<>();
                for (Gateway gateway : gateways) {
                    devices.add(DeviceTool.gateway2Device(gateway));
                }
                return devices;
            }

            @Override
            protected void onPostExecute(List<Device> devices) {
                if (!isCancel) {
                    LibLog.e(TAG, "search()-Search finish(" + devices.size() + ")");
                    // Without any success the listener gets TIMEOUT and then onSearchFinish with
                    // null, so onSearchFinish is called in both cases.
                    if (successCount > 0) {
                        mSearchDeviceListener.onSearchFinish(devices);
                    } else {
                        mSearchDeviceListener.onSearchError(WiwoError.TIMEOUT);
                        mSearchDeviceListener.onSearchFinish(null);
                    }
                }
            }
        }.execute();
    }

    /**
     * May be null; each listener call checks it first, except onPostExecute, which runs only after
     * callBack has checked it.
     */
    public void setOnSearchDeviceListener(SearchDeviceListener searchDeviceListener) {
        mSearchDeviceListener = searchDeviceListener;
    }
}
