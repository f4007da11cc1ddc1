/*
 * Command strings kept as plain constants. Most are two lower-case letters, two add a suffix after
 * a hyphen (dc-rf, ls-cd), and three are whole words.
 */
package com.zenlavex.lib.wiwo.constant;

/**
 * 命令字符串定义
 */
public class Cmd {

    /**
     * 控制
     */
    public static final String QA = "qa";

    public static final String QG = "qg";


    /**
     * 更新时间(矫正时间)
     */
    public static final String CL = "cl";


    public static final String UL = "ul";


    public static final String UR = "ur";

    public static final String TM = "tm";

    /**
     * 查询定时倒计时
     */
    public static final String DC = "dc";

    /**
     * 查询定时倒计时-单品机
     */
    public static final String DC_RF = "dc-rf";

    public static final String IC = "ic";

    /**
     * Differs from IC only by the trailing 2, so a comparison must match the full string.
     */
    public static final String IC2 = "ic2";

    /**
     * 查询所有的设备信息
     */
    public static final String LS = "ls";

    public static final String LS_CD = "ls-cd";

    public static final String RT = "rt";


    public static final String SF = "sf";

    public static final String HB = "hb";

    public static final String DN = "dn";

    /**
     * 创建倒计时
     */
    public static final String CS = "cs";

    /**
     * 创建定时
     */
    public static final String CD = "cd";

    public static final String MP = "mp";

    public static final String DI = "di";

    public static final String IR = "ir";

    /**
     * Unlike the short codes, these three hold whole words. Several names above, such as QA, CL
     * and IR, have matching resend and timeout codes in What.
     */
    public static final String RECONNECT = "reconnect";

    public static final String SEARCH_SOCKET = "searchSocket";

    public static final String EXIT = "exit";

}
