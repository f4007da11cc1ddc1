package com.zenlavex.lib.wiwo.ap.util;

import android.net.wifi.ScanResult;

/**
 * Helpers for the AP setup: SSID text, the module's AT commands, and its uid.
 */
public class ApUtil {

    /**
     * Strips one pair of surrounding double quotes; null gives "".
     */
    public static String removeDoubleQuotes(String s) {
        if (s == null) {
            return "";
        }
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    public static String generateWsssid(String ssid) {
        return String.format(ApCommand.CMD_WSSSID, ssid);
    }

    /**
     * The key command: security (auth,encryption) from the scan result, then the password.
     * Without a scan result the security follows from whether there is a password.
     */
    public static String generateWskeyCmd(ScanResult sr, String password) {
        String caps = sr == null || sr.capabilities == null ? "" : sr.capabilities;
        boolean hasKey = password != null && password.length() > 0;
        String arg;
        if (caps.contains("WPA2")) {
            arg = "WPA2PSK," + (caps.contains("CCMP") ? "AES" : "TKIP") + "," + password;
        } else if (caps.contains("WPA")) {
            arg = "WPAPSK," + (caps.contains("CCMP") ? "AES" : "TKIP") + "," + password;
        } else if (caps.contains("WEP")) {
            arg = "SHARED,WEP-A," + password;
        } else if (sr == null && hasKey) {
            arg = "WPA2PSK,AES," + password;
        } else {
            arg = "OPEN,NONE";
        }
        return String.format(ApCommand.CMD_WSKEY, arg);
    }

    /**
     * The library's uid for the module's uid text: separators removed, upper case, padded with
     * "20" (the device's 0x20) to 24 hex digits, as the device's qg reply gives it.
     */
    public static String justUid(String uid) {
        if (uid == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(uid.trim().replaceAll("[:\\-\\s]", "").toUpperCase());
        while (sb.length() < 24) {
            sb.append("20");
        }
        return sb.toString();
    }
}
