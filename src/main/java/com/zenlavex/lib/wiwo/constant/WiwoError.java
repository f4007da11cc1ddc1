/*
 * Error codes as hex ints, not listed in numeric order: 0x08 follows 0x0c, and the 0xfa to 0xfd
 * group sits between 0x65 and 0x35.
 */
package com.zenlavex.lib.wiwo.constant;

/**
 * 错误码
 */
public class WiwoError {

    /**
     * 没有登录
     */
    public static final int NOT_LOGIN = 0x02;

    /**
     * In decimal the values run 2, 6, 12, 8, 10, 11, 18, 13, 14, 15, 16, 17, 51, 52, 101, 251,
     * 250, 253 and 53. None repeats, so a lookup by value finds at most one name.
     */
    public static final int OLD_PASSWORD_ERROR = 0x06;
    /**
     * 用户名或密码错误
     */
    public static final int USERNAME_PASSWORD_ERROR = 0x0c;
    /**
     * 设备离线
     */
    public static final int DEVICE_OFFLINE = 0x08;
    /**
     * 链接超时
     */
    public static final int TIMEOUT = 0x0a;
    /**
     * 网络未连接
     */
    public static final int NET_NOT_CONNECT = 0x0b;
    /**
     * 没连接到WIFI
     */
    public static final int NOT_WIFI = 0x12;
    /**
     * 系统错误
     */
    public static final int SYSTEM_ERROR = 0x0d;
    /**
     * 找不到设备
     */
    public static final int UNFOUND_DEVICE = 0x0e;

    /**
     * 找不到红外码
     */
    public static final int UNFOUND_INFOARED_CODE = 0x0f;
    /**
     * 红外码匹配失败
     */
    public static final int INFRARED_MATCH_FAIL = 0x10;
    /**
     * 配置失败
     */
    public static final int CONFIG_FAIL = 0x11;
    /**
     * 参数错误
     */
    public static final int ARGUMENT_WRONG = 0x33;
    /**
     * 时区错误
     */
    public static final int TIMEZONE_WRONG = 0x34;
    /**
     * 名称为空
     */
    public static final int NAME_IS_EMPTY = 0x65;
    /**
     * 同时间的定时存在
     */
    public static final int TIMING_EXIST = 0xfb;
    /**
     * 要修改或删除的定时不存在
     */
    public static final int TIMING_NOT_EXIST = 0xfa;
    /**
     * 设备存储已满
     */
    public static final int DEVICE_STORE_FULL = 0xfd;
    /**
     * 定时过多
     */
    public static final int TIMING_MAX_ERROR = 0x35;
}
