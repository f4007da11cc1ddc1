/*
 * On/off action codes, 1 and 0, the same values as DeviceStatus.ON and DeviceStatus.OFF.
 */
package com.zenlavex.lib.wiwo.constant;

/**
 * 设备的状态
 */
public class DeviceAction {
    public static final int ON = 1;
    public static final int OFF = 0;
}
