/*
 * Logs in to a set of gateways and fetches each one's VERSION table, counting successes and
 * failures so it can report when every uid is done. login runs on a worker thread; a null list
 * means every uid in the GatewayDao. Each uid is first reconnected, and a successful reconnect
 * then runs an rt on the VERSION table. Each final outcome goes into the success or failure list
 * and updates DEVICE_STATUS_MAP. loadStatus fires onLoginFinish once both lists together match the
 * uid count. cancel sets a flag that makes the later callbacks return early.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;

import com.zenlavex.lib.wiwo.constant.DeviceRunStatus;
import com.zenlavex.lib.wiwo.constant.Table;
import com.zenlavex.lib.wiwo.control.RtControl;
import com.zenlavex.lib.wiwo.core.WiwoService;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.NetUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Login {
    private static final String TAG = Login.class.getSimpleName();
    private Context mContext;
    private List<String> mUids = new ArrayList<>();
    /**
     * Counted only on final outcomes: an rt result, or a failed reconnect.
     */
    private List<String> mSuccessUids = new LinkedList<>();
    private List<String> mFailureUids = new LinkedList<>();
    private boolean isCancel = false;
    private LoginListener mLoadDataListener;
    /**
     * The number of uids in the current round, set on the worker thread before loading starts.
     */
    private int uidCount;

    public Login(Context context) {
        mContext = context;
        isCancel = false;
    }

    public void login() {
        login(null);
    }

    public void login(List<String> uids) {
        mUids = uids;
        isCancel = false;
        mSuccessUids.clear();
        mFailureUids.clear();
        LibLog.d(TAG, "login()-uids:" + uids);
        new Thread() {
            @Override
            public void run() {
                // The null list is resolved on the worker thread because it needs a database
                // query.
                if (mUids == null) {
                    mUids = new GatewayDao(mContext).queryUids();
                }
                uidCount = mUids.size();
                load(mUids);
            }
        }.start();
    }

    private void load(List<String> uids) {
        // A status of 0 picks UDP, -1 keeps the UDP default, and any other value picks TCP; for
        // example, a status of 1 gives TCP. The chosen mode is saved for every uid before the
        // reconnects begin.
        int netStatus = NetUtil.checkNetNew(mContext);
        int model = SocketModelCahce.UDP;
        if (netStatus == 0) {
            model = SocketModelCahce.UDP;
        } else if (netStatus != -1) {
            model = SocketModelCahce.TCP;
        }

        if (uids != null) {
            String[] uidsArr = new String[uids.size()];
            uids.toArray(uidsArr);
            SocketModelCahce.saveModels(mContext, uidsArr, model);
        }
        // Checked once before any reconnect, so an empty uid list (uidCount 0) finishes right
        // away.
        loadStatus();
        for (String uid : uids) {
            Reconnect reconnect = new Reconnect() {
                @Override
                public void onReconnectResult(String reUid, int result) {
                    LibLog.d(TAG, "onReconnectResult()-reUid:" + reUid + ",result:" + result);
                    if (isCancel) {
                        return;
                    }
                    // A successful reconnect is not counted yet; the uid counts only after its rt
                    // finishes.
                    if (result == 0) {
                        WiwoService.DEVICE_STATUS_MAP.put(reUid, DeviceRunStatus.CL_SUCCESS);
                        rt(reUid);
                    } else {
                        if (mLoadDataListener != null) {
                            mLoadDataListener.onLoginResult(reUid, result);
                        }
                        // A failed reconnect is final: it is counted as a failure and no rt runs
                        // for that uid.
                        mFailureUids.add(reUid);
                        loadStatus();
                        WiwoService.DEVICE_STATUS_MAP.put(reUid, DeviceRunStatus.CL_FAIL);
                    }
                }
            };
            reconnect.startReconnect(mContext, uid, true);
        }
    }

    private void rt(String uid) {
        RtControl rtControl = new RtControl() {
            @Override
            public void onRtResult(String rtUid, int result) {
                LibLog.d(TAG, "onRtResult()-rtUid:" + rtUid + ",result:" + result);
                if (isCancel) {
                    return;
                }
                if (result == 0) {
                    WiwoService.DEVICE_STATUS_MAP.put(rtUid, DeviceRunStatus.RT_SUCCESS);
                    mSuccessUids.add(rtUid);
                } else {
                    WiwoService.DEVICE_STATUS_MAP.put(rtUid, DeviceRunStatus.RT_FAIL);
                    mFailureUids.add(rtUid);
                }
                loadStatus();
                if (mLoadDataListener != null) {
                    mLoadDataListener.onLoginResult(rtUid, result);
                }
            }
        };
        rtControl.rt(mContext, uid, Table.VERSION);
    }

    public void cancel() {
        isCancel = true;
        mSuccessUids.clear();
        mFailureUids.clear();
    }

    /**
     * For example, with a uidCount of 3, two successes and one failure make 3, so onLoginFinish
     * fires. With a uidCount of 0, every call fires it.
     */
    private void loadStatus() {
        if (uidCount == 0) {
            if (mLoadDataListener != null) {
                mLoadDataListener.onLoginFinish();
            }
        } else if (uidCount == mSuccessUids.size() + mFailureUids.size()) {
            LibLog.i(TAG, "loadStatus()-load finish");
            if (mLoadDataListener != null) {
                mLoadDataListener.onLoginFinish();
            }
        }
    }

    public void setLoginDataListener(LoginListener listener) {
        mLoadDataListener = listener;
    }


    public interface LoginListener {


        void onLoginResult(String uid, int result);
        void onLoginFinish();
    }
}
