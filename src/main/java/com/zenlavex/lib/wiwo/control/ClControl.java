/*
 * Logs in to a gateway. cl() loads the gateway record off the main thread, builds a UDP login
 * packet with the local password or a TCP one with the remote password, and passes it to
 * BaseControl.control(). A successful TCP reply may carry a status byte, which is stored for the
 * device and the gateway before onClResult reports 0. Failures pass their error code straight to
 * onClResult.
 */
package com.zenlavex.lib.wiwo.control;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.dao.DeviceDao;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.LibLog;

public abstract class ClControl extends BaseControl{
    private static final String TAG = ClControl.class.getSimpleName();

    public void cl(final Context context, final String uid) {
        new AsyncTask<Void, Void, Gateway>() {
            @Override
            protected Gateway doInBackground(Void... params) {
                GatewayDao gatewayDao = new GatewayDao(context);
                return gatewayDao.queryGatewayByUid(uid);
            }

            @Override
            protected void onPostExecute(Gateway gateway) {
                byte[] cmdCl = null;
                if (gateway == null) {
                    LibLog.e(TAG, "login()-获取不到网关对象[" + uid + "]");
                    // No stored gateway means there is no password to build a packet with, so the
                    // run ends here without sending anything.
                    onClResult(uid, WiwoError.SYSTEM_ERROR);
                    return;
                }
                int socketModel = SocketModelCahce.getModel(context, uid);
                if (socketModel == SocketModelCahce.UDP) {
                    cmdCl = CmdManage.getUdpLoginCmd(uid, gateway.getLocalPassword());
                } else if (socketModel == SocketModelCahce.TCP) {
                    cmdCl = CmdManage.getTcpLoginCmd(uid, gateway.getRemotePassword());
                }
                // If the cached socket model is neither UDP nor TCP, cmdCl stays null and
                // control() reports SYSTEM_ERROR through onFailure.
                control(context, uid, cmdCl);
            }
        }.execute();
    }

    @Override
    public void onSuccess(final String uid, final byte[] out) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                int socketModel = SocketModelCahce.getModel(mContext, uid);
                // Only TCP replies are read for status. For product type 0 the status sits at byte
                // 23, so the reply must be at least 24 bytes long.
                if (socketModel == SocketModelCahce.TCP) {
                    GatewayDao gatewayDao = new GatewayDao(mContext);
                    Gateway gateway = gatewayDao.queryGatewayByUid(uid);
                    if (gateway != null) {
                        int type = AppTool.obtainProduct(gateway.getModel());
                        if (type == 0 && out != null && out.length > 23) {
                            int status = out[23] & 0xFF;
                            DeviceDao deviceDao = new DeviceDao(mContext);
                            deviceDao.updDeviceStatus(uid, status);
                            gatewayDao.updStatus(uid, status);
                        }
                    }
                    gatewayDao = null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs after the database writes, so the caller sees 0 only once the
                // status is saved.
                onClResult(uid, 0);
            }
        }.execute();
    }

    @Override
    public void onFailure(String uid, int errorCode) {
        onClResult(uid, errorCode);
    }

    public abstract void onClResult(String uid, int errorCode);
}
