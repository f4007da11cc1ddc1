/*
 * Renames or deletes one extension device, identified by the uid and device index fixed at
 * construction. Each change runs a DeviceDao call on an AsyncTask and reports through the
 * HostHelper callback interfaces on the UI thread. Both operations report 0 whenever the
 * background step returns.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.dao.DeviceDao;

/**
 * 扩展设备的帮助类.<br>
 * 修改设备的名字，删除设备.
 */
public class AlloneDeviceHelper {

    private Context mContext;

    private String mUid;

    private int mDeviceIndex;

    public AlloneDeviceHelper(Context context, String uid, int deviceIndex) {
        this.mContext = context;
        this.mUid = uid;
        this.mDeviceIndex = deviceIndex;
    }

    /**
     * 修改名字
     *
     * @param newName          修改后的设备名字.
     * @param modifyNameResult 修改结果的回调接口.如果成功，则返回0，否则返回对应的错误码
     */
    public void modifyName(final String newName, final HostHelper.ModifyNameResult modifyNameResult) {

        // A null or empty name is reported synchronously as NAME_IS_EMPTY, with the given name
        // passed back unchanged.
        if (newName != null && newName.length() != 0) {
            new AsyncTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(Void... params) {
                    new DeviceDao(mContext).updDeviceName(mUid, mDeviceIndex, newName);
                    return 0;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // doInBackground only returns 0, so this branch always runs once the DAO call
                    // returns.
                    if (result != null) {
                        callbackModify(result, modifyNameResult, newName);
                    }
                }
            }.execute();
        } else {
            callbackModify(WiwoError.NAME_IS_EMPTY, modifyNameResult, newName);
        }
    }

    /**
     * The callback receives mUid but not the device index, so a caller handling several devices of
     * one host must tell them apart itself.
     */
    private void callbackModify(int errorCode, HostHelper.ModifyNameResult modifyNameResult, String newName) {
        if (modifyNameResult != null) {
            modifyNameResult.onModifyNameResult(mUid, errorCode, newName);
        }
    }

    /**
     * 删除设备
     *
     * @param deleteResult 删除的回调接口.如果成功，则返回0，否则返回对应的错误码.
     * @see {@link WiwoError}
     */
    public void delete(final HostHelper.DeleteResult deleteResult) {
        // A null deleteResult is allowed; the deletion still runs and simply reports to nobody.
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                new DeviceDao(mContext).delDevice(mUid, mDeviceIndex);
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result != null && deleteResult != null) {
                    deleteResult.onDeleteResult(mUid, 0);
                }
            }
        }.execute();
    }

}
