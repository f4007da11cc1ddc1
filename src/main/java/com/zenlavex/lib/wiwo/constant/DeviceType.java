/*
 * Device type numbers: -1 for WIFI_SOCKET and 255 for ALLONE, then values from 0 to 21 with gaps
 * for the rest. ProductType holds each of these values too.
 */
package com.zenlavex.lib.wiwo.constant;

/**
 * 指明设备的类型
 * <li>ALLONE 大开关
 * <li>WIFI_SOCKET  插座
 */
public class DeviceType {
    /** 插座 */
    public static final int WIFI_SOCKET = -1;

    /** 大开关 */
    public static final int ALLONE = 255;

    /** 调光灯 */
    public static final int DIMMING_LIGHT = 0;

    /** 灯 */
    public static final int LIGHT = 1;


    public static final int AIR_CONDITION = 5;

    public static final int TV = 6;


    public static final int CURTAIN = 8;


    public static final int ORDINARY_INFRARED = 16;

    public static final int SOUND = 17;

    public static final int STB = 18;

    public static final int DVD = 19;

    public static final int MI = 20;

    public static final int APPLE_TV = 21;

}
