/*
 * OFF and OFFLINE share 0, and ON and ONLINE share 1, so a bare int cannot tell which pair it came
 * from.
 */
package com.zenlavex.lib.wiwo.constant;

public class DeviceStatus {

    public static final int OFF = 0; //关或关闭
    public static final int STOP_CURTAIN = 6;
    public static final int ON = 1; //开或开启
    public static final int OFFLINE = 0;  //离线
    public static final int ONLINE = 1;   //在线

}
