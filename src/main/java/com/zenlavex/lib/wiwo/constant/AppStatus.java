package com.zenlavex.lib.wiwo.constant;

/**
 * APP的状态
 */
public class AppStatus {
    /**
     * 正常操作
     */
    public static final int RUN_NORMAL = 0;
    /**
     * 重启
     */
    public static final int RUN_RESTART = 1;
}
