/*
 * Finds gateways on the local network by broadcasting a qa packet and sorting each responding
 * device into new or already stored. qa() loads the stored uids on a background thread and then
 * starts BaseControl, which resends qa ten times and passes every reply to onSuccess. proQa()
 * parses each device once, reports new devices through onQaReturn, and keeps both groups in maps.
 * The end of the qa run arrives as a TIMEOUT in onFailure, which saves the new gateways, updates
 * the old ones and hands the combined list to onQaResult.
 */
package com.zenlavex.lib.wiwo.control;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.constant.Constant;
import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class QaControl extends BaseControl{
    private static final String TAG = QaControl.class.getSimpleName();

    private GatewayDao mGatewayDao;
    /**
     * 存放数据库中的uid
     */
    private ConcurrentHashMap<String, String> mOldUidsMap = new ConcurrentHashMap<String, String>();
    /**
     * 本次局域网查找到的uid
     */
    private ConcurrentHashMap<String, String> mFoundUidsMap = new ConcurrentHashMap<String, String>();

    /**
     * 新网关对象
     */
    private ConcurrentHashMap<String, Gateway> mNewGateways = new ConcurrentHashMap<String, Gateway>();
    /**
     * 旧网关对象
     */
    private ConcurrentHashMap<String, Gateway> mOldGateways = new ConcurrentHashMap<String, Gateway>();

    public void qa(final Context context, boolean receiveExistDevices) {
        LibLog.d(TAG, "qa()-QA start");
        new Thread() {
            @Override
            public void run() {
                mContext = context;
                // init() must run before control() so that mOldUidsMap is complete before the
                // first reply is classified.
                init();
                byte[] out = CmdManage.getQaCmd();
                // A null uid is passed because qa is a broadcast addressed to no single device.
                control(context, null, out);
            }
        }.start();
    }

    @Override
    public void cancel() {
        // super.cancel() stops the sends and the receiver first, so no reply can refill the maps
        // after they are cleared.
        super.cancel();
        clearMap();
        mGatewayDao = null;
    }

    private void init() {
        clearMap();
        mGatewayDao = new GatewayDao(mContext);
        Map<String, String> uids = mGatewayDao.queryAllUids();
        for (Map.Entry<String, String> entry : uids.entrySet()) {
            String uid = entry.getKey();
            mOldUidsMap.put(uid, uid);
        }
    }

    private void clearMap() {
        mNewGateways.clear();
        mOldGateways.clear();
        mOldUidsMap.clear();
        mFoundUidsMap.clear();
    }

    private void proQa(byte[] buf) {
        String uid = StringUtil.bytesToHexString(buf, 7, 12).trim();
        //udp
        SocketModelCahce.saveModel(mContext, uid, SocketModelCahce.UDP);
        // The uid, local password, model and time are read from fixed offsets in the reply;
        // onSuccess has already required at least 41 bytes.
        String localPassword = StringUtil.bytesToHexString(buf, 19, 12).trim();
        String model = StringUtil.bytesToString(buf, 6, 31).trim();
        long time = StringUtil.bytes2Long(buf, 37);

        int status = 0;
        int type = AppTool.obtainProduct(model);
        if (type == 0) {
            try {
                // Status sits at byte 41. A reply of exactly 41 bytes passes the length check but
                // has no byte 41, so the exception is caught and status stays 0.
                status = buf[41] & 0xFF;
            } catch (Exception e) {
            }
        }
        LibLog.d(TAG, "proQa(Found device)-uid[" + uid + "],localPassword[" + localPassword
                + "],model[" + model + "],time[" + time + "],status[" + status + "]");
        Gateway gateway = new Gateway();
        gateway.setUid(uid);
        gateway.setLocalPassword(localPassword);
        gateway.setModel(model);
        gateway.setTime(time);
        gateway.setStatus(status);
        // The IP comes from WiwoGlobal.ipsMap, which is keyed by uid.
        gateway.setUdpIp(WiwoGlobal.ipsMap.get(uid));
        gateway.setUdpPort(Constant.SOCKET_PORT);
        gateway.setNewFlag(1);
        // 下面的情况才需要返回qa:
        if (isNewAndFirstResponseDevice(uid)) {// 设备是新的且第一次返回qa才需要回调
            mNewGateways.put(uid, gateway);
            LibLog.i(TAG, "proQa()-Found new device.uid[" + uid + "]");
            onQaReturn(uid);
        }
        if (!isNewDevice(uid)) {
            mOldGateways.put(uid, gateway);
        }
        //记录已处理的uid，同一设备只处理一次
        mFoundUidsMap.put(uid, model);

    }

    /**
     * 是否新、且第一次响应的设备
     */
    private boolean isNewAndFirstResponseDevice(String uid) {
        // True only for a uid that is not in the database and has not yet been stored in
        // mNewGateways during this run.
        if (isNewDevice(uid) && !mNewGateways.containsKey(uid)) {
            return true;
        }
        return false;
    }

    private boolean isNewDevice(String uid) {
        return !mOldUidsMap.containsKey(uid);
    }

    /*************************** 回调方法 ***************************/

    /**
     * 新设备上报回调
     *
     * @param uid 局域网上报的uid
     */
    public abstract void onQaReturn(String uid);

    /**
     * qa命令结果回调
     *
     * @param gateways 本次查找到的网关列表
     */
    public abstract void onQaResult(int errorCode, List<Gateway> gateways);

    @Override
    public void onSuccess(String uid, byte[] out) {
        // Synchronized because replies arrive from the receiver while init() or cancel() may be
        // running on other threads; the check and the mFoundUidsMap update stay together.
        synchronized (this) {
            if (out != null && out.length >= 41 && !mFoundUidsMap.containsKey(uid)) {
                proQa(out);
            }
        }
    }

    @Override
    public void onFailure(String uid, int errorCode) {
        finish();
        // For qa a TIMEOUT is the normal end of the ten sends, so it counts as success when at
        // least one device answered. With no devices found, the TIMEOUT code itself goes to
        // onQaResult.
        if (errorCode == WiwoError.TIMEOUT && mFoundUidsMap.size() > 0) {
            new AsyncTask<Void, Void, List<Gateway>>() {
                @Override
                protected List<Gateway> doInBackground(Void... params) {
                    List<Gateway> newGateways = new ArrayList<Gateway>();
                    for (Map.Entry<String, Gateway> entry : mNewGateways.entrySet()) {
                        newGateways.add(entry.getValue());
                    }
                    // New gateways are inserted and old ones updated, and both get socket model 1
                    // saved. The returned list holds the old gateways first, then the new ones.
                    mGatewayDao.initData(mContext, newGateways);
                    SocketModelCahce.saveModels(mContext, newGateways, 1);
                    List<Gateway> oldGateways = new ArrayList<Gateway>();
                    for (Map.Entry<String, Gateway> entry : mOldGateways.entrySet()) {
                        oldGateways.add(entry.getValue());
                    }
                    SocketModelCahce.saveModels(mContext, oldGateways, 1);
                    mGatewayDao.updGateways(oldGateways);
                    oldGateways.addAll(newGateways);
                    return oldGateways;
                }

                @Override
                protected void onPostExecute(List<Gateway> gateways) {
                    LibLog.i(TAG, "qa()-QA finish(" + gateways.size() + ")");
                    onQaResult(0, gateways);
                }
            }.execute();
        } else {
            onQaResult(errorCode, null);
        }

    }
}
