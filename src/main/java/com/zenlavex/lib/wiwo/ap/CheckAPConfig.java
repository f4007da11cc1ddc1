/*
 * Confirms, within 15 seconds, that the device with a given uid answers a query command, and
 * reports the outcome to a subclass. check normalises the uid with ApUtil.justUid, clears the
 * main-thread handler, arms a timeout message and sends the command through a BaseControl built
 * once and reused. The queued timeout message is the shared state: each callback acts only while
 * it is still pending. As a result the first of success, failure or timeout decides, and a
 * subclass gets at most one of onAPConfigSuccess or onAPConfigFailure per check.
 */
package com.zenlavex.lib.wiwo.ap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.lib.wiwo.ap.util.ApUtil;
import com.zenlavex.lib.wiwo.control.BaseControl;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.util.LibLog;

public abstract class CheckAPConfig {
    private static final String TAG = CheckAPConfig.class.getSimpleName();
    private static final int WHAT_QG = 0;
    private static final int WHAT_CHECK_TIMEOUT = 1;
    /** 检测超时的时间ms */
    private static final int TIME_CHECK_TIMEOUT = 15000;
    private Context mContext;
    private BaseControl mBaseControl;
    private String mUid;

    public void check(Context context, String uid) {
        // The uid is required; a null uid throws before any state changes.
        if (uid == null) {
            throw new NullPointerException("Uid is null.");
        }
        mContext = context;
        mUid = ApUtil.justUid(uid);
        // Clears messages from an earlier check so its timeout cannot fire against this one.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(WHAT_CHECK_TIMEOUT,TIME_CHECK_TIMEOUT);
        initQG();
        qg();
    }

    private void qg() {
        mBaseControl.control(mContext, mUid, CmdManage.getQgCmd(mUid));
    }

    /**
     * Synchronized with a null check, so the control object and its callbacks are created once and
     * shared by every later check.
     */
    private synchronized void initQG() {
        if (mBaseControl != null) {
            return;
        }
        mBaseControl = new BaseControl() {
            @Override
            public void onSuccess(String uid, byte[] out) {
                LibLog.i(TAG, "onSuccess()-uid:"+uid);
                // Acting only while the timeout is pending means a reply arriving after the
                // timeout or after cancelCheck is ignored.
                if (mHandler.hasMessages(WHAT_CHECK_TIMEOUT)) {
                    mHandler.removeMessages(WHAT_CHECK_TIMEOUT);
                    mHandler.removeMessages(WHAT_QG);
                    onAPConfigSuccess();
                }
            }

            @Override
            public void onFailure(String uid, int errorCode) {
                LibLog.e(TAG, "onFailure()-uid:"+uid+",errorCode:"+errorCode);
                if (mHandler.hasMessages(WHAT_CHECK_TIMEOUT)) {
                    mHandler.removeMessages(WHAT_CHECK_TIMEOUT);
                    mHandler.removeMessages(WHAT_QG);
                    // A failure is turned into an immediate timeout message, so it reaches
                    // onAPConfigFailure on the main thread through the same path as a real
                    // timeout.
                    mHandler.sendEmptyMessage(WHAT_CHECK_TIMEOUT);
                }
            }
        };
    }

    public void cancelCheck() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public abstract void onAPConfigSuccess();

    public abstract void onAPConfigFailure();

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (mHandler == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_QG:
                    // The query is only re-sent while a check is still running.
                    if (mHandler.hasMessages(WHAT_CHECK_TIMEOUT)) {
                        qg();
                    }
                    break;
                case WHAT_CHECK_TIMEOUT:
                    onAPConfigFailure();
                    break;
            }
        }
    };
}
