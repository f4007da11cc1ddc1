package com.zenlavex.lib.wiwo.constant;

/**
 * Description:夏令时说明
 *
 */
public class Dst {
    /**
     * 正常使用
     */
    public static final int DST_NORMAL = 0x00;
    /**
     * 禁用时区
     */
    public static final int DST_NO_USE = 0x01;
    /**
     * 正常使用
     */
    public static final int DST_NORMAL_5 = 0x02;
    /**
     * 禁用时区
     */
    public static final int DST_NO_USE_5 = 0x03;
}
