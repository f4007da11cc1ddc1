package com.zenlavex.lib.wiwo.constant;

/**
 * 自动加载相关表
 * <li>{@link Table#DEVICE} 设备表
 * <li>{@link Table#COUNTDOWN} 倒计时表
 * <li>{@link Table#GATEWAY} 网关表
 * <li>{@link Table#POWER} 电量表
 * <li>{@link Table#TIMING} 定时表
 * <li>{@link Table#IRLEARN} 红外学习表
 */
public class Table {

    /**
     * Table ids start at 1 and run through 7 in a row. Changing one shifts what each table id
     * refers to.
     */
    public static final int VERSION = 0x01;

    public static final int POWER = 0x02;

    public static final int TIMING = 0x03;

    public static final int GATEWAY = 0x04;

    public static final int COUNTDOWN = 0x05;

    public static final int DEVICE = 0x06;

    public static final int IRLEARN = 0x07;

}
