/*
 * Keeps one shared wrapper around the system WifiManager for moving the device between the user's
 * own Wi-Fi network and an open hotspot whose SSID starts with "WiWo". saveUserWifi caches the
 * current SSID and network id in WifiInfoCache before the switch. connectWiwoAp scans and joins
 * the first matching hotspot as an open network. connectUserWifi later uses the cached pair to
 * choose a saved configuration to re-enable. The instance is built lazily with double-checked
 * locking, so the Context passed on the first getInstance call is the one kept for good.
 */
package com.zenlavex.lib.wiwo.ap;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenlavex.lib.wiwo.ap.data.WifiInfoCache;
import com.zenlavex.lib.wiwo.ap.util.ApUtil;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.List;

public class ApWifiHelper {
    private static final String TAG = ApWifiHelper.class.getSimpleName();
    private Context mContext;
    private WifiManager mWifiManager;
    /**
     * Volatile so a thread that takes the unlocked fast path in getInstance sees a fully built
     * instance.
     */
    private static volatile ApWifiHelper sApWifiHelper;

    private ApWifiHelper(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Only the first call's context is used; contexts passed later are ignored once the instance
     * exists.
     */
    public static ApWifiHelper getInstance(Context context) {
        if (sApWifiHelper == null) {
            initHelper(context);
        }
        return sApWifiHelper;
    }

    /**
     * The check is repeated under the class lock so two threads that both saw null still build
     * only one instance.
     */
    private synchronized static void initHelper(Context context) {
        if (sApWifiHelper == null) {
            sApWifiHelper = new ApWifiHelper(context);
        }
    }

    /**
     * 连接Wiwo的内置热点
     *
     * @return true表示找到并开始连接, false表示未找到
     */
    public boolean connectWiwoAp() {
        // True means a matching hotspot was in the scan results and a connection was requested,
        // not that the device has joined it.
        return scanWifi();
    }

    /** 断开现有Wifi连接 */
    public void disConnectWifi() {
        mWifiManager.disconnect();
    }

    public void enableWifi() {
        if (mWifiManager != null && !mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /** 保存当前连接的wifi */
    public void saveUserWifi() {
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            // Cached without the quotes Android may add, as the SSIDs it is compared with are.
            String ssid = ApUtil.removeDoubleQuotes(wifiInfo.getSSID());
            // Empty SSIDs and any SSID containing "WiWo" anywhere are skipped, so calling this
            // while on the hotspot does not overwrite the cached user network.
            if (ssid != null && ssid.length() > 0 && ssid.indexOf("WiWo") < 0) {
                int networkId = wifiInfo.getNetworkId();
                WifiInfoCache.save(mContext, ssid, networkId);
                LibLog.i(TAG, "saveUserWifi()-ssid:"+ssid+",networkId:"+networkId);
            }
        }
    }

    /**
     * 查找是否存在WiWo内置热点, 有的话进行连接
     */
    private boolean scanWifi() {
        if (mWifiManager.startScan()) {
            List<ScanResult> scanResults = mWifiManager.getScanResults();
            for (ScanResult sr : scanResults) {
                // A match at index 0 means the SSID starts with "WiWo"; the first such entry in
                // list order is the one joined.
                if (sr.SSID.indexOf("WiWo") == 0) {
                    connectAp(sr.SSID);
                    return true;
                }
            }
        } else {
            LibLog.e(TAG, "scanWifi()-scan fail");
        }
        return false;
    }

    /**
     * 连接AP
     *
     * @param ssid AP的SSID
     */
    private void connectAp(String ssid) {
        LibLog.i(TAG, "connectAp()-ssid:" + ssid);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a plain-text SSID wrapped in double quotes, and KeyMgmt.NONE
        // marks the network as open.
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        // Maximum priority ranks it above other saved networks; enableNetwork with false leaves
        // the others enabled, and reconnect starts the association.
        config.priority = Integer.MAX_VALUE;
        int netID = mWifiManager.addNetwork(config);
        mWifiManager.enableNetwork(netID, false);
        mWifiManager.reconnect();
    }

    /** 连接用户原来的WiFi */
    public void connectUserWifi() {
        final String userWifiSSID = WifiInfoCache.getSSID(mContext);
        final int networkId = WifiInfoCache.getNetworkId(mContext);
        LibLog.d(TAG, "connectUserWifi()-userWifiSSID:"+userWifiSSID+",networkId:"+networkId);
        // Wi-Fi is switched on first so the reconnect or network selection below has an active
        // radio to work with.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        // With no cached network, the system is simply asked to reconnect to whatever it chooses.
        if (userWifiSSID == null || userWifiSSID.length() == 0) {
            mWifiManager.reconnect();
            return;
        }
        WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
        // Compares the de-quoted getSSID() value with the cached one, which saveUserWifi stored
        // in the same form.
        if (connectionInfo != null && ApUtil.removeDoubleQuotes(connectionInfo.getSSID()).equals(userWifiSSID)) {//wifi未变化,无需连接
            return;
        }
        mWifiManager.disconnect();
        List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
        if (list != null) {
            boolean isNetworkId;
            boolean isSSID;
            WifiConfiguration bestWifi = null;
            WifiConfiguration betterWifi = null;
            WifiConfiguration goodWifi = null;
            // Ranking: id and SSID both match ends the search at once; an id-only match beats an
            // SSID-only match, and a later match of the same rank replaces an earlier one.
            // Example: cached id 5 "Home", saved {id 3 "Home", id 5 "Office"} gives betterWifi id
            // 5, which is chosen over the SSID match id 3.
            for (WifiConfiguration config : list) {
                isNetworkId = config.networkId == networkId;
                isSSID = ApUtil.removeDoubleQuotes(config.SSID).equals(userWifiSSID);
                if (isNetworkId && isSSID) {
                    bestWifi = config;
                    break;
                }
                if (isNetworkId && !isSSID) {
                    betterWifi = config;
                } else if (!isNetworkId && isSSID) {
                    goodWifi = config;
                }
            }
            // enableNetwork with true disables the other saved networks so the chosen one is
            // joined; if nothing matched, no network is enabled here after the disconnect above.
            if (bestWifi != null) {
                mWifiManager.enableNetwork(bestWifi.networkId, true);
            } else if (betterWifi != null) {
                mWifiManager.enableNetwork(betterWifi.networkId, true);
            } else if (goodWifi != null) {
                mWifiManager.enableNetwork(goodWifi.networkId, true);
            }
        }
    }

    public List<ScanResult> getScanResults(){
        // Returns null when the scan request is refused, so callers must tell that apart from an
        // empty list.
        if (mWifiManager.startScan()) {
            return mWifiManager.getScanResults();
        }
        return null;
    }
}
