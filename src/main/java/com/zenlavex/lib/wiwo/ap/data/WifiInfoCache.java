/*
 * Persists one SSID and network id pair in the private SharedPreferences file "ap_wifi" and reads
 * them back, giving null and -1 when nothing is stored. Each save() overwrites the previous pair.
 */
package com.zenlavex.lib.wiwo.ap.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description:缓存用户的wifi的ssid和networkid.
 */
public class WifiInfoCache {

    private static final String KEY = "ap_wifi";

    private static final String KEY_SSID = "ssid";
    private static final String KEY_NETWORKID = "networkId";
    
    /**
     * 保存用户wifi的ssid和networkId.
     */
    public static void save(Context context, String ssid, int networkId) {
        // A null context or SSID leaves the stored pair untouched, so save() never writes a null
        // SSID.
        if (context == null || ssid == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor != null) {
            editor.putString(KEY_SSID, ssid);
            editor.putInt(KEY_NETWORKID, networkId);
            // commit() writes to disk before returning, blocking the calling thread until then.
            editor.commit();
        }
    }

    /**
     * 获取用户之前保存的wifi的ssid.
     */
    public static String getSSID(Context context) {
        // Unlike save(), this needs a non-null context; a null one throws NullPointerException.
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return null;
        }
        return sharedPreferences.getString(KEY_SSID, null);
    }

    /**
     * 获取用户之前保存的wifi的networkId.
     */
    public static int getNetworkId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return -1;
        }
        return sharedPreferences.getInt(KEY_NETWORKID, -1);
    }
}
