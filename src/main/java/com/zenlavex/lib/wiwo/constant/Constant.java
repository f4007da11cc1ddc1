/*
 * Shared settings and codes gathered in one class: server address and port, UDP and TCP timeout
 * pairs, message and result codes, numbers named after activities, repeat counts, action strings,
 * and an AP SSID and UDP port.
 */
package com.zenlavex.lib.wiwo.constant;

/**
 * 相关常亮的定义
 */
public class Constant {
    /**
     * Public, static and not final, so any code can switch it at runtime; it starts as true.
     */
    public static boolean isDebug = true;
    /**
     * Written with an L suffix because 2208988800 is larger than the int maximum of 2147483647.
     */
    public static final long ADD_SYNC_CLOCK = 2208988800L;
    public static final long TIMING_MAX = 10;
    /**
     * TCP: the server's address. Not final, so a host or a test can point it elsewhere.
     */
    public static String TCP_HOST = "203.0.113.10";
    public static final int SOCKET_PORT = 10000;
    public static final int READ_TABLES_TIMEOUT_MSG = 0x0f;
    public static final int CHECK_PACKETS_LOSE_MSG = 0x12;
    /**
     * In decimal, the hex values below read 5000/8000, 1000/2000, 3000/5000 and 2000/4000. Each
     * UDP value is smaller than its TCP counterpart, and each TABLEOPERATIONTIME is below the
     * matching TABLEOPERATIONTIMEOUT.
     */
    public static final int READTABLETIMEOUT_UDP = 0x1388;
    public static final int READTABLETIMEOUT_TCP = 0x1f40;
    public static final int TABLEOPERATIONTIME_UDP = 0x3e8;
    public static final int TABLEOPERATIONTIMEOUT_UDP = 0x7d0;
    public static final int TABLEOPERATIONTIME_TCP = 0xbb8;
    public static final int TABLEOPERATIONTIMEOUT_TCP = 0x1388;
    public static final int CHECKPACKETSTIME_UDP = 0x7d0;
    public static final int CHECKPACKETSTIME_TCP = 0xfa0;
    public static final int CONNECTION_SUCCESS = 100;
    public static final int CONNECTION_FAILURE = 101;
    public static final int CONNECTION_TIMEOUT = 102;
    /**
     * Unlike the strings further down, these three action strings are not final, so they can be
     * reassigned.
     */
    public static String config_action = "SmartConfigActivity";
    public static String sync_clock_action = "SyncClock";
    public static String search_action = "Search";

    public static final int LOADACTIVITY = 1;
    public static final int DEVICEACTIVITY = 2;
    public static final int POWERACTIVITY = 3;
    public static final int TIMMINGACTIVITY = 4;
    public static final int MOREACTIVITY = 5;
    public static final int MAINFRAGMENTACTIVITY = 6;
    public static final int SMARTCONFIGACTIVITY = 7;
    public static final int SYNCCLOCK = 8;
    public static final int MODIFYDEVICEACTIVITY = 9;
    public static final int COUNTDOWNACTIVITY = 10;
    public static final int CD_ACTION = 11;
    public static final int OFFLINE = 12;
    public static final int READTABLE = 13;
    public static final int WIFIACTIVITY = 14;
    /**
     * In decimal these hex values run 254, 255, 256, 257 and 258, well past the 1 to 14 numbers
     * above.
     */
    public static final int MINA = 0xFE;
    public static final int MINASERVICE = 0xFF;
    public static final int LOGIN = 0x100;
    public static final int SEARCH = 0x101;
    public static final int RECONNECT = 0x102;
    public static final int SCENE_DELAY_MAX = 200;

    public static final int IR_LEARN_MAX_TIME = 15;
    /**
     * 设备是否是重复控制的次数的判断，UDP网络
     */
    public static final int CONTROL_COUNT_UDP = 5;

    /**
     * 插座控制的重复控制的次数的判断，TCP网络
     */
    public static final int CONTROL_COUNT_TCP = 2;
    public static final int CONTROL_COUNT_QA = 3;

    public static final String CONTROL_ACTION = "control";
    public static final String DEBUG = "debug";

    public static final String FINISH_ACTION = "finish";
    public static final String EXIT_ACTION = "exit";

    public static final int STOP_QUERY_COUNTDOWN = 49;

    public static final int FINISH_RESULT_CODE = 1;

    /**
     * Same values as ProductType.WIFI_SOCKET (-1) and ProductType.ALLONE (255).
     */
    public static final int PROTUCT_SOCKET = -1;
    public static final int PROTUCT_ALLONE = 255;

    public static final String AP_DEFAULT_SSID = "WiWo";

    public static final int AP_UDP_PORT = 48899;
}
