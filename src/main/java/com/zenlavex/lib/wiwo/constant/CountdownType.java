package com.zenlavex.lib.wiwo.constant;

/**
 * 倒计时的类型
 */
public class CountdownType {
    /**
     * 开启之后
     */
    public static final int AFTER_ON = 1;
    /**
     * 创建时间
     */
    public static final int AFTER_CREATE = 3;
}
