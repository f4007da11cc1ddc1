/*
 * Forwards "di" broadcasts to listeners through a process-wide singleton. The singleton registers
 * one broadcast receiver and passes the uid extra of each matching broadcast to every registered
 * OnPressListener. The receiver is registered with the context given to the first getInstance
 * call, and contexts passed later are ignored.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlavex.lib.wiwo.i.OnPressListener;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;

import java.util.LinkedList;
import java.util.List;

public class AllonePresssListener {

    private List<OnPressListener> mOnPressListeners = new LinkedList<OnPressListener>();

    private static AllonePresssListener sAllonePresssListener;

    private AllonePresssListener(Context context) {
        BroadcastUtil.recBroadcast(this.mReceiver, context, BroadcastUtil.getAction(null, "di"));
    }

    /**
     * The unsynchronized null check skips locking once the instance exists. syncInit checks again
     * under the class lock, so threads racing on the first call create only one instance.
     */
    public static AllonePresssListener getInstance(Context context) {
        if (sAllonePresssListener == null) {
            syncInit(context);
        }
        return sAllonePresssListener;
    }

    private static synchronized void syncInit(Context context) {
        if (sAllonePresssListener == null) {
            sAllonePresssListener = new AllonePresssListener(context);
        }
    }

    /**
     * Field initializers run before the constructor body, so mReceiver is already set when the
     * constructor registers it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            } else if (action.indexOf("di") >= 0) {
                String uid = intent.getStringExtra("uid");
                if (uid != null) {
                    for (OnPressListener onPressListener : mOnPressListeners) {
                        if (onPressListener != null) {
                            onPressListener.onPress(uid);
                        }
                    }
                }
            }
        };
    };

    /**
     * Removing before adding keeps a listener from being registered twice. A null listener can be
     * added and is skipped during dispatch.
     */
    public void setDeviceStatusChangedListener(OnPressListener onPressListener) {
        try {
            mOnPressListeners.remove(onPressListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mOnPressListeners.add(onPressListener);
    }

    public void removeDeviceStatusChangedListener(OnPressListener onPressListener) {
        mOnPressListeners.remove(onPressListener);
    }

}
