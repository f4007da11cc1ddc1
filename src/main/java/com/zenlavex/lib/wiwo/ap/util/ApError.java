/*
 * Groups int result codes as public constants, from 0 for success up to 6. Callers compare a
 * returned status against these values, and no constant here uses 1.
 */
package com.zenlavex.lib.wiwo.ap.util;

public class ApError {
    /**
     * 成功
     */
    public static final int AP_SCUCESS = 0;
    /**
     * APWIFI没有连接
     */
    public static final int AP_WIFI_NOT_CONNECT = 2;
    /**
     * APWIFI配置超时
     */
    public static final int AP_TIMEOUT = 3;
    /**
     * 输入参数为空
     */
    public static final int AP_SSID_EMPTY = 4;
    /**
     * 当前发现的设备没有连接到wiwo的wifi上
     */
    public static final int AP_WIWO_WIFI_NOT_CONNECT = 5;
    /**
     * 密码错误或SSID错误
     */
    public static final int WIFI_SSID_OR_PASSWORD_WRONG = 6;
}
