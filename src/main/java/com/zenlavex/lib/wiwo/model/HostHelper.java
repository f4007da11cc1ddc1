/*
 * Manages one gateway, identified by a uid: renaming, changing its password, locking or unlocking
 * it, and removing it locally. Renaming and locking share one sequence. An RtControl first runs on
 * the GATEWAY table. Only when that reports 0 for this uid is a modify-table command built from
 * the locally stored Gateway record and sent through a BaseControl. On success the local record is
 * updated before the listener is told. The password change sends its command at once, and delete
 * sends nothing to the device. In every result, an error code of 0 means success.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.constant.LockStatus;
import com.zenlavex.lib.wiwo.constant.Table;
import com.zenlavex.lib.wiwo.constant.TableAction;
import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.control.BaseControl;
import com.zenlavex.lib.wiwo.control.RtControl;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.core.TableManager;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.util.TableUtil;

import java.io.UnsupportedEncodingException;

public class HostHelper implements DeviceHelper {
    private Context mContext;
    /**
     * Local store for this gateway. It supplies the record that outgoing commands are built from,
     * and it saves each change after the device confirms it.
     */
    private final GatewayDao mGatewayDao;
    private String mUid;

    public HostHelper(Context context, String uid) {
        mContext = context;
        mUid = uid;
        mGatewayDao = new GatewayDao(context);
    }


    @Override
    public void modifyName(final String newName, final ModifyNameResult modifyNameResult) {
        RtControl rtControl = new RtControl() {
            @Override
            public void onRtResult(String rtUid, int result) {
                // The callback does nothing unless it reports on this helper's uid, so the
                // listener is never called for another gateway's result.
                if (mUid.equals(rtUid)) {
                    if (result == 0) {
                        BaseControl baseControl = new BaseControl() {
                            @Override
                            public void onSuccess(String uid, byte[] out) {
                                // The stored name changes only after the device accepts the
                                // command, so a failed send leaves the saved name as it was.
                                mGatewayDao.updGatewayName(uid, newName);
                                if (modifyNameResult != null) {
                                    modifyNameResult.onModifyNameResult(uid, 0, newName);
                                }
                            }

                            @Override
                            public void onFailure(String uid, int errorCode) {
                                if (modifyNameResult != null) {
                                    modifyNameResult.onModifyNameResult(uid, errorCode, newName);
                                }
                            }
                        };
                        // The command is built from the whole stored record with only the name
                        // replaced, so every other field is sent back as it is stored.
                        Gateway gateway = mGatewayDao.queryGatewayByUid(mUid);
                        byte[] out = null;
                        try {
                            if (gateway != null) {
                                gateway.setName(newName);
                                out = new TableManager().getModifyTableCmd(TableAction.MODIFY, gateway, TableUtil.getTableNameByTableNo(Table.GATEWAY));
                                if (out != null) {
                                    baseControl.control(mContext, mUid, out);
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // out is still null when there is no stored record, when the builder
                        // returned null, or when encoding failed; each of these is reported as
                        // SYSTEM_ERROR. rtUid equals mUid at this point.
                        if (out == null) {
                            if (modifyNameResult != null) {
                                modifyNameResult.onModifyNameResult(rtUid, WiwoError.SYSTEM_ERROR, newName);
                            }
                        }
                    } else {
                        if (modifyNameResult != null) {
                            // A failed rt passes its own code through to the listener; doLock
                            // reports SYSTEM_ERROR in the same case.
                            modifyNameResult.onModifyNameResult(rtUid, result, newName);
                        }
                    }
                }
            }
        };

        // Only starts the sequence; the rest runs in onRtResult once the GATEWAY table has been
        // fetched.
        rtControl.rt(mContext, mUid, Table.GATEWAY);
    }

    @Override
    public void modifyPassword(final String lastPassword, final String newPassword, final ModifyPasswordResult modifyPasswordListener) {
        BaseControl baseControl = new BaseControl() {

            @Override
            public void onSuccess(String uid, byte[] out) {

                // The database write runs off the main thread, and onPostExecute then reports
                // success on the main thread. The result carries mUid, not the uid from the
                // callback.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        mGatewayDao.updPassword(mUid, newPassword);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (modifyPasswordListener != null) {
                            modifyPasswordListener.onModifyPasswordResult(mUid, 0);
                        }
                    }
                }.execute();
            }

            @Override
            public void onFailure(String uid, int errorCode) {
                if (modifyPasswordListener != null) {
                    modifyPasswordListener.onModifyPasswordResult(uid, errorCode);
                }
            }

        };

        // Both the old and the new password go into the command, together with the session id held
        // in WiwoGlobal.
        byte[] mp = CmdManage.getModifyRemotePasswordCmd(mUid, lastPassword, newPassword, WiwoGlobal
                .getSessionId(mContext));
        baseControl.control(mContext, mUid, mp);
    }


    @Override
    public void lock(LockResult lockListener) {
        doLock(LockStatus.LOCK, lockListener);
    }

    @Override
    public void unLock(LockResult lockListener) {
        doLock(LockStatus.UNLOCK, lockListener);
    }

    @Override
    public void delete(final DeleteResult deleteListener) {
        // Deleting is purely local: no command goes to the device, and the listener always
        // receives 0 once the background work has finished.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mGatewayDao.delGatewayByUid(mUid);
                // Also removes this uid's entries from the shared ipsMap and timeMap, so no cached
                // values remain keyed by a deleted gateway.
                WiwoGlobal.ipsMap.remove(mUid);
                WiwoGlobal.timeMap.remove(mUid);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (deleteListener != null) {
                    deleteListener.onDeleteResult(mUid, 0);
                }
            }
        }.execute();
    }


    /**
     * Shared by lock and unLock. lock is a LockStatus value; it is sent, saved with updLock on
     * success, and echoed back to the listener as the type.
     */
    private void doLock(final int lock, final LockResult lockListener) {
        RtControl rtControl = new RtControl() {
            @Override
            public void onRtResult(String rtUid, int result) {
                if (mUid.equals(rtUid)) {
                    if (result == 0) {
                        BaseControl baseControl = new BaseControl() {
                            @Override
                            public void onSuccess(String uid, byte[] out) {
                                mGatewayDao.updLock(uid, lock);
                                if (null != lockListener) {
                                    lockListener.onLockResult(uid, 0, lock);
                                }
                            }

                            @Override
                            public void onFailure(String uid, int errorCode) {
                                if (null != lockListener) {
                                    lockListener.onLockResult(uid, errorCode, lock);
                                }
                            }
                        };
                        byte[] out = null;
                        try {
                            Gateway gateway = mGatewayDao.queryGatewayByUid(mUid);
                            if (gateway != null) {
                                // The lock state travels in the record's discover-mode field.
                                gateway.setDiscoverMode(lock);
                                out = new TableManager().getModifyTableCmd(TableAction.MODIFY,
                                        gateway, TableUtil.getTableNameByTableNo(Table.GATEWAY));
                                if (out != null) {
                                    baseControl.control(mContext, mUid, out);
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (out == null) {
                            if (null != lockListener) {
                                lockListener.onLockResult(rtUid, WiwoError.SYSTEM_ERROR, lock);
                            }
                        }
                    } else {
                        if (null != lockListener) {
                            // Unlike modifyName, any non-zero rt result is reported here as
                            // SYSTEM_ERROR rather than as its own code.
                            lockListener.onLockResult(rtUid, WiwoError.SYSTEM_ERROR, lock);
                        }
                    }
                }
            }
        };
        rtControl.rt(mContext, mUid, Table.GATEWAY);
    }

    /**
     * newName is echoed back in every result, whether the change succeeded or failed.
     */
    public interface ModifyNameResult {
        void onModifyNameResult(String uid, int errorCode, String newName);
    }

    public interface ModifyPasswordResult {
        void onModifyPasswordResult(String uid, int errorCode);
    }

    public interface LockResult {
        /**
         * type echoes the LockStatus value that was requested.
         */
        void onLockResult(String uid, int errorCode, int type);
    }


    public interface DeleteResult {
        void onDeleteResult(String uid, int errorCode);
    }
}
