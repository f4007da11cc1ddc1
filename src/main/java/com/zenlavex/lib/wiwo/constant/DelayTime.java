/*
 * Timeout and resend intervals. TIMEOUT_UDP, TIMEOUT_TCP, TIMEOUT_RT and CHECK_PACKAGE_LOSE are
 * 1000, 1500, 4000 and 1500 in decimal.
 */
package com.zenlavex.lib.wiwo.constant;

/**
 * 网络请求操作相关定义，比如超时时间、重传时间等
 */
public class DelayTime {
    /**
     * 本地连接，发送的超时
     */
    public static final int TIMEOUT_UDP = 0x3E8;
    public static final int TIMEOUT_TCP = 0x5DC;
    public static final int TIMEOUT_RT = 0xFA0;
    /**
     * 检查丢包情况，超时时间
     */
    public static final int CHECK_PACKAGE_LOSE = 0x5dc;
    /**
     * Each resend interval is below its send timeout: 800 against 1000 for UDP, and 1000 against
     * 1500 for TCP.
     */
    public static final int TIME_INTERVAL_RESEND_UDP = 800;
    public static final int TIME_INTERVAL_RESEND_TCP = 0x3e8;
    public static final int LS_TIME = 15000;
    public static final int IRD_RESEND_TIME_UDP = 200;
    public static final int IRD_RESEND_TIME_TCP = 500;
}
