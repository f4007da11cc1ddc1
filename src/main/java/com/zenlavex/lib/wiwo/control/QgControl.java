/*
 * Queries one gateway with a qg packet and stores what its reply reports. qg() hands the packet to
 * BaseControl, which broadcasts it and reads the result code at byte 6. A successful reply is
 * parsed off the main thread into password, model and time, plus status for product type 0, and
 * written to the database. Only then does onQgResult report 0.
 */
package com.zenlavex.lib.wiwo.control;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.dao.DeviceDao;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.StringUtil;

public abstract class QgControl extends BaseControl {

    public void qg(Context context, String uid, byte[] out) {
        super.control(context, uid, out);
    }

    @Override
    public void onSuccess(String uid, byte[] out) {
        // The parsing below reads up to byte 41, so replies shorter than 41 bytes are reported as
        // SYSTEM_ERROR rather than parsed.
        if (uid != null && out != null && out.length >= 41) {
            proQg(uid, out);
        } else {
            onQgResult(uid, WiwoError.SYSTEM_ERROR);
        }
    }

    @Override
    public void onFailure(String uid, int errorCode) {
        onQgResult(uid, errorCode);
    }

    private void proQg(final String uid, final byte[] out) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                String localPassword = StringUtil.bytesToHexString(out, 19, 12);
                String model = StringUtil.bytesToString(out, 6, 31);
                long time = StringUtil.bytes2Long(out, 37);
                GatewayDao gatewayDao = new GatewayDao(mContext);
                gatewayDao.updGateway(uid, localPassword, model, time);
                int status = 0;
                int type = AppTool.obtainProduct(model);
                if (type == 0) {
                    try {
                        // Byte 41 exists only if the reply is longer than 41 bytes; if it is
                        // missing, the exception is caught and both the device status update and
                        // the non-zero status are skipped.
                        status = out[41] & 0xFF;
                        DeviceDao deviceDao = new DeviceDao(mContext);
                        deviceDao.updDeviceStatus(uid, status);
                    } catch (Exception e) {
                    }
                }
                // Runs for every product type; anything other than type 0 gets status 0.
                gatewayDao.updStatus(uid, status);
                return null;
            }

            protected void onPostExecute(Void result) {
                onQgResult(uid, 0);
            }
        }.execute();

    }

    public abstract void onQgResult(final String uid, final int result);
}
