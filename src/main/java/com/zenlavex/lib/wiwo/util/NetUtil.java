/*
 * Reports Wi-Fi and network details on Android. An instance takes the WifiManager and one WifiInfo
 * snapshot when it is built. Its SSID, BSSID and IP getters read that snapshot, so they do not see
 * a later reconnect until a new instance is made. The gateway and Wi-Fi connection checks query
 * the system on every call. The static methods classify the active network as an int code, turn
 * such codes into labels, find a local IPv4 address and read a stored Wi-Fi password.
 */
package com.zenlavex.lib.wiwo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetUtil {
	
    private WifiManager mWifiManager = null; 
    /**
     * Read once in the constructor and never refreshed afterwards.
     */
    private WifiInfo mWifiInfo = null; 
    private Context mContext = null;
    
    /**
     * Compared with Build.VERSION.SDK_INT in removeSSIDQuotes.
     */
    private static final int BUILD_VERSION_JELLYBEAN = 17;
    
    public NetUtil(Context context) {
    	mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
        mWifiInfo = mWifiManager.getConnectionInfo(); 
    }
    
    public String getBaseSSID() {
        return mWifiInfo.getBSSID();
    }
    
    /**
     * Returns null when no connection info was obtained; otherwise returns the snapshot's SSID
     * with surrounding quotes removed on SDK 17 and later.
     */
    public String getCurrentSSID() {
    	if (mWifiInfo == null) {
    		return null;
    	} else {
    		return removeSSIDQuotes(mWifiInfo.getSSID());
    	}
        
    }
    
    public boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks about the Wi-Fi network specifically, so this reports false while only a mobile
        // network is connected.
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
    * get current connected net's ip address.
    * @return
    */
    public String getCurrentIpAddressConnected() {
        // WifiInfo packs the IPv4 address with the first octet in the lowest byte, so each shift
        // walks from the first octet to the last: 0x0101A8C0 gives 192.168.1.1.
        int ipval = mWifiInfo.getIpAddress(); 
        String ipString = String.format("%d.%d.%d.%d", (ipval & 0xff),       
                (ipval >> 8 & 0xff), (ipval >> 16 & 0xff),
                (ipval >> 24 & 0xff));
        return ipString;
    }
    /**
    * get ip address of gateway.
    * @return
    */
    public String getGatewayIpAddress() {
        // Uses the same low-byte-first packing as the address above. Unlike the cached WifiInfo,
        // this DHCP info is read fresh on each call.
        int gatwayVal = mWifiManager.getDhcpInfo().gateway;
        String ipString = String.format("%d.%d.%d.%d", (gatwayVal & 0xff),    
                (gatwayVal >> 8 & 0xff), (gatwayVal >> 16 & 0xff),
                (gatwayVal >> 24 & 0xff));
        return ipString; 
    }
    
	public static String removeSSIDQuotes(String connectedSSID) {
	    // From API 17 on, strip the quotes surrounding the SSID.
	    int currentVersion = Build.VERSION.SDK_INT;
	    if (currentVersion >= BUILD_VERSION_JELLYBEAN) {
	        // Both ends must be quotes: a quoted home becomes home, while a name quoted on one
	        // side only is returned unchanged.
	        if ((connectedSSID.startsWith("\"")) && (connectedSSID.endsWith("\""))) {
	            return connectedSSID.substring(1, connectedSSID.length() - 1);
	        }
	    }
	
	    return connectedSSID;
	}
	
	
	/**
	 * Labels the codes from checkNet and checkNetNew. Those return only -1, 0, 1 or 2, so they
	 * never produce 3 or 10. Any unlisted code yields a label that carries the number.
	 */
	public static String netStatusString(int netStatus) {
		String status = "";
		switch (netStatus) {
		case -1:
			status = "net not connected";
			break;
		case 0:
			status = "wifi";
			break;
		case 1:
			status = "2G";
			break;
		case 2:
			status = "3G";
			break;
		case 3:
			status = "4G";
			break;
		case 10:
			status = "mobile net,not wifi.";
			break;
		default:
			status = "unknown-netStatus:"+netStatus;
			break;
	
		}
		return status;
	}

	/**
	 * 返回当前网络的状态
	 * @param context
	 * @return 网络不通 -1 wifi 0 2g 1 3g 2
	 */
	public static int checkNet(Context context) {
		ConnectivityManager con = null;
		int reVal = -1;
		if (context != null) {
			con = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		} else {
			return reVal;
		}
		// A null active network means nothing is up and falls through to -1.
		NetworkInfo networkInfo = con.getActiveNetworkInfo();
	
		if (networkInfo == null) {
			reVal = -1;
		} else {
			if (networkInfo.isConnected()) {
				// A connected mobile network is reported as 2, which netStatusString labels 3G.
				// Any other connected type is reported as 1.
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					reVal = 0;
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					reVal = 2;
				} else {
					// any other connected network type counts as 2g
					reVal = 1;
				}
			} else {
				reVal = -1;
			}
		}
		return reVal;
	}

	/**
	 * 返回当前网络的状态(新方法)
	 * @param context
	 * @return 网络不通 -1 wifi 0 2g 1 3g 2
	 */
	public static int checkNetNew(Context context) {
		ConnectivityManager con = null;
		int reVal = -1;
		if (context != null) {
			con = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		} else {
			return reVal;
		}
		NetworkInfo networkInfo = con.getActiveNetworkInfo();
	
		if (networkInfo == null) {
			reVal = -1;
		} else {
			// Unlike checkNet, this skips the isConnected test, so an active network that is not
			// yet connected still reports 0 or 2. Types that are neither Wi-Fi nor mobile give -1
			// instead of 1.
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				reVal = 0;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				reVal = 2;
			} else {
	           reVal = -1;
	        }
		}
		return reVal;
	}
	/*
	 * 获取手机分配的P-SDN IP地址
	 */
	public static String getPsdnIp(){
		try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface
	                .getNetworkInterfaces(); en.hasMoreElements();) {
	                NetworkInterface intf = en.nextElement();
	                for (Enumeration<InetAddress> enumIpAddr = intf
	                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                        InetAddress inetAddress = enumIpAddr.nextElement();
	                        // Returns the first non-loopback IPv4 address in interface enumeration
	                        // order and skips IPv6 addresses.
	                        if (!inetAddress.isLoopbackAddress()) {
	                            if (inetAddress instanceof Inet4Address) {
	                                return inetAddress.getHostAddress();
	                            }
	                        }
	                }
	        }
		} catch (Exception ex) {
	    	
	    }
		// Any exception is swallowed, so a failure and finding no matching address both return the
		// same empty string.
		return "";
	}
	/*
	 * 获取保存的wifi密码
	 */
	public static String getWiFiPassword(Context context ){
		// Reads the private preferences file named wiwo; returns null when nothing was stored
		// under WifiPassword.
		SharedPreferences shared = context.getSharedPreferences("wiwo",
				Context.MODE_PRIVATE);
		return shared.getString("WifiPassword", null);
	}
}
