/*
 * Runs infrared learning for one device index of a gateway and stores the learned code under the
 * command name given. learn sends the learn command through a BaseControl that is reused across
 * calls. Byte 23 of the reply picks the case: 0 means learning has started, and a 15-second
 * countdown begins; 1 means learning has ended; any other value carries the learned code. The code
 * is copied out and replaces any stored code for the same uid, device index and command. If the
 * countdown runs out, a main-looper Handler reports onExitLearn and then a TIMEOUT failure.
 * Replies are ignored until setOnInfraredLearnResult has supplied a listener.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.bo.Infrared;
import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.control.BaseControl;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.dao.InfraredDao;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;


public class InfraredLearn {
    private static final String TAG = InfraredLearn.class.getSimpleName();
    private static final int WHAT_TIMEOUT = 0;
    /**
     * In milliseconds, so 15000 is 15 seconds.
     */
    private static final int LEARN_TIME = 15000;
    private Context mContext;
    private String mUid;
    private InfraredLearnResult mInfraredLearnResult;
    private BaseControl mBaseControl;
    private CountDownTask mCountDownTask;
    private int mDeviceIndex;
    private String mCommand;
    private InfraredDao mInfraredDao;

    public InfraredLearn(Context context, String uid, int deviceIndex) {
        mContext = context;
        mUid = uid;
        mDeviceIndex = deviceIndex;
        mInfraredDao = new InfraredDao(context);
        mCountDownTask = new CountDownTask();
    }


    /**
     * Sleeps for LEARN_TIME and then posts the timeout message. An interrupt during the sleep ends
     * the thread quietly, so no timeout fires. A Thread can only be started once, so each new
     * learning window creates a new instance.
     */
    private class CountDownTask extends Thread {
        @Override
        public void run() {
            try {
                sleep(LEARN_TIME);
                mHandler.sendEmptyMessage(WHAT_TIMEOUT);
            } catch (InterruptedException e) {
            }
        }
    }

    public interface InfraredLearnResult {
        void onLearning();

        void onExitLearn();

        void onSuccess(String command, byte[] ir);

        void onFailure(int errorCode);
    }

    /**
     * Tied to the main looper, so timeout callbacks reach the listener on the main thread, not on
     * the countdown thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == WHAT_TIMEOUT) {
                if (mInfraredLearnResult != null) {
                    mInfraredLearnResult.onExitLearn();
                    mInfraredLearnResult.onFailure(WiwoError.TIMEOUT);
                }
            }
        }
    };


    public void learn(final String command) {
        mCommand = command;

        // The control is created on the first call only. On later calls the pending request is
        // cancelled before the new command is sent.
        if (mBaseControl == null) {
            mBaseControl = new BaseControl() {
                @Override
                public void onSuccess(String uid, final byte[] out) {
                    int action;
                    // action byte at offset 23, IR length at 24-25, IR data from 26
                    if (out == null || out.length < 24) {
                        callBack(WiwoError.SYSTEM_ERROR);
                        return;
                    }
                    // & 0xff turns the signed byte into a value from 0 to 255.
                    action = (out[23] & 0xff);
                    LibLog.d(TAG, "onSuccess()-action:" + action);
                    if (mInfraredLearnResult != null) {
                        stopCountdownTask();
                        if (action == 0) {
                            registerBroadcast("ls");
                            mInfraredLearnResult.onLearning();
                            // Starts a fresh 15-second window; the previous countdown was
                            // interrupted just above.
                            mCountDownTask = new CountDownTask();
                            mCountDownTask.start();
                        } else if (action == 1) {
                            stopCountdownTask();
                            mInfraredLearnResult.onExitLearn();
                        } else {
                            new AsyncTask<Void, Void, byte[]>() {
                                @Override
                                protected byte[] doInBackground(Void... param) {
                                    // Reads the two-byte length at offset 24. The loop copies from
                                    // offset 26 (25 + i + 1); for example, an irLen of 3 copies
                                    // out[26], out[27] and out[28].
                                    int irLen = StringUtil.byte2Int2(out, 24);
                                    byte[] ir = new byte[irLen];
                                    try {
                                        for (int i = 0; i < irLen; i++) {
                                            ir[i] = (byte) (out[25 + i + 1] & 0xff);
                                        }
                                        GatewayDao gatewayDao = new GatewayDao(mContext);
                                        Gateway gateway = gatewayDao.queryGatewayByUid(mUid);
                                        // Nothing is stored without a gateway record or a command,
                                        // but the bytes are still returned and reported as a
                                        // success.
                                        if (gateway != null && mCommand != null) {
                                            // Deleting first keeps a single stored code per uid,
                                            // device index and command.
                                            mInfraredDao.delInfrared(mUid, mDeviceIndex, mCommand);
                                            Infrared infrared = new Infrared();
                                            infrared.setIr(ir);
                                            infrared.setIrIndex(mInfraredDao.obtainIndex());
                                            infrared.setUid(mUid);
                                            infrared.setLength(irLen);
                                            infrared.setDeviceIndex(mDeviceIndex);
                                            infrared.setRfid(gateway.getRfid());
                                            infrared.setCommand(mCommand);
                                            mInfraredDao.insInfrared(infrared);
                                        }

                                        return ir;
                                    } catch (Exception e) {
                                        // Any exception, such as a reply shorter than 26 + irLen,
                                        // leads to null, which onPostExecute reports as
                                        // SYSTEM_ERROR.
                                        e.printStackTrace();
                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(byte[] ir) {
                                    stopCountdownTask();
                                    if (ir == null || ir.length == 0) {
                                        callBack(WiwoError.SYSTEM_ERROR);
                                        return;
                                    }

                                    mInfraredLearnResult.onSuccess(mCommand, ir);
                                }
                            }.execute();
                        }
                    }
                }

                @Override
                public void onFailure(String uid, int errorCode) {
                    // Stops the countdown so that a failure is not followed by a timeout report as
                    // well.
                    stopCountdownTask();
                    callBack(errorCode);
                }

            };
        } else {
            mBaseControl.cancel();
        }
        // The learn command is built with 0 as its last argument.
        byte[] out = CmdManage.getIrLearnCmd(mContext, mUid, 0);
        mBaseControl.control(mContext, mUid, out);
    }


    /**
     * Does nothing if learn has never been called. Otherwise it cancels the pending request and
     * sends the output of the same command builder, with the same 0 argument that learn uses.
     */
    public void exitLearn(){
        if (mBaseControl != null){
            mBaseControl.cancel();
            byte[] out =CmdManage.getIrLearnCmd(mContext, mUid, 0);
            mBaseControl.control(mContext, mUid, out);
        }
    }

    private void stopCountdownTask() {
        if (mCountDownTask != null) {
            mCountDownTask.interrupt();
        }
    }

    /**
     * Reports only non-zero codes; a result of 0 is dropped.
     */
    private void callBack(int result) {
        if (mInfraredLearnResult != null && result != 0) {
            mInfraredLearnResult.onFailure(result);
        }
    }

    public void setOnInfraredLearnResult(InfraredLearnResult infraredLearnResult) {
        mInfraredLearnResult = infraredLearnResult;
    }
}
