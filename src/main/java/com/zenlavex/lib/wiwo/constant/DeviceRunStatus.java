/*
 * Run-state codes: 0 is the default, then success and failure pairs for search, CL and RT, with
 * success odd and failure even.
 */
package com.zenlavex.lib.wiwo.constant;

/**
 * 设备的状态
 */
public class DeviceRunStatus {

    public static final int DEFAULT = 0;
    public static final int SEARCH_SUCCESS = 1;
    public static final int SEARCH_FAIL = 2;
    public static final int CL_SUCCESS = 3;
    public static final int CL_FAIL = 4;
    public static final int RT_SUCCESS = 5;
    public static final int RT_FAIL = 6;
}
