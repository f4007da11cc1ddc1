package com.zenlavex.lib.wiwo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * <p>Broadcast tool.  All broadcast of wiwi Lib will have
 * a prefix named "wiwiLib", you can use the getAction methods below to make it
 */
public class BroadcastUtil {
    /**
     * Every action built by getAction starts with this prefix, e.g. getAction("abc", "42") gives
     * "wiwiLibabc42".
     */
    private static final String LIB = "wiwiLib";

    /**
     * Receive a broadcast.
     * @param receiver  The receiver instance
     * @param context   The context
     * @param action    The action
     */
    public static void recBroadcast(BroadcastReceiver receiver,
                                    Context context, String action) {

        if (context == null || receiver == null) {
            return;
        }


        IntentFilter intentFilter = new IntentFilter();
        // A null action is not rejected here, unlike the varargs overload below.
        intentFilter.addAction(action);
        // Registration is with LocalBroadcastManager, so only broadcasts sent in-process through
        // it reach this receiver; sendBroadcast below uses the same manager.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                intentFilter);
    }

    /**
     * Receive some broadcast.
     * @param receiver  The receiver instance
     * @param context   The context
     * @param action    The actions of broadcast
     */
    public static void recBroadcast(BroadcastReceiver receiver,
                                    Context context, String...action) {

        if (context == null || receiver == null  || action == null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();

        for(String actionRes:action){
            intentFilter.addAction(actionRes);
        }

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                intentFilter);
    }

    public static String getAction(String uid, String cmd) {
        if (uid == null){
            // A null uid gives the same action as getAction(cmd), so listeners for that cmd with
            // and without a uid share one action.
            return LIB + cmd;
        }
        return LIB + uid + cmd;
    }

    public static String getAction(String cmd) {
        return LIB + cmd;
    }

    /**
     * Unregister broadcast.
     * @param receiver  The broadcast receiver
     * @param context   The context
     */
    public static void unregisterBroadcast(BroadcastReceiver receiver,
                                           Context context) {
        if (context == null || receiver == null) {
            return;
        }

        // Unregistering a receiver that was never registered is ignored, so this can be called
        // more than once.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception e) {
            // receiver was not registered
        }
    }



    /**
     * 发送一个flag广播
     * @param context
     */
    public static void sendBroadcast(Context context, int flag,
                                     String action) {

        if (context == null) {
            return;
        }
        Intent toService_intent = new Intent(action);
        // Receivers read this value from the "flag" extra; exitApp sends 0 with action "exit".
        toService_intent.putExtra("flag", flag);
        sendBroadcast(context,toService_intent);
    }

    /**
     * 发送字节广播的
     * @param context
     * @param action
     * @param uid    设备的UID
     * @param receData
     */
    public static void sendBroadcast(Context context, String action,
                                     String uid, byte[] receData) {

        if (context == null) {
            return;
        }

        Intent intent = new Intent(action);
        intent.putExtra("uid", uid);
        // Receivers get the device uid under "uid" and the raw bytes under "receData".
        intent.putExtra("receData", receData);
        sendBroadcast(context,intent);
    }


    /**
     * 发送普通广播
     * @param context
     * @param intent
     */
    public static void sendBroadcast(Context context, Intent intent) {

        if (context == null || intent == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
