/*
 * Integer what codes for Handler messages. Codes 1 to 51 mostly come in resend and timeout pairs
 * named after the Cmd strings. The higher hex codes mark broader events such as a network change,
 * read completion, app entry and exit.
 */
package com.zenlavex.lib.wiwo.constant;

public class What {
    /**
     * 重传命令
     */
    public static final int WHAT_RESEND = 0x96;

    public static final int WHAT_TIMEOUT = 0x97;

    public static final int QA_RESEND_WHAT = 1;
    public static final int QA_TIMEOUT_WHAT = 2;
    public static final int QG_RESEND_WHAT = 3;
    public static final int QG_TIMEOUT_WHAT = 4;
    public static final int CL_RESEND_WHAT = 5;
    public static final int CL_TIMEOUT_WHAT = 6;
    public static final int READ_VERSION_RESEND_WHAT = 7;
    public static final int READ_VERSION_TIMEOUT_WHAT = 8;
    public static final int CHECK_PACKETS_LOSE_WHAT = 9;
    public static final int RT_RESEND_WHAT = 10;

    /**
     * Values 11 to 13 are skipped, so the list jumps from 10 to 14.
     */
    public static final int ALL_OUTLETS_RETURN_VERION_WHAT = 14;
    public static final int CD_RESEND_WHAT = 15;
    public static final int CD_TIMEOUT_WHAT = 16;
    public static final int CS_RESEND_WHAT = 17;
    public static final int CS_TIMEOUT_WHAT = 18;
    public static final int QUERY_COUNTDOWN_REQUERY_WHAT = 19;
    public static final int QUERY_COUNTDOWN_TIMEOUT_WHAT = 20;
    public static final int TM_RESEND_WHAT = 21;
    public static final int TM_TIMEOUT_WHAT = 22;
    public static final int DC_RESEND_WHAT = 23;
    public static final int DC_TIMEOUT_WHAT = 24;
    public static final int CLOCK_SYNCHRONIZATION_WHAT = 25;
    public static final int REFRESH = 26;
    public static final int MP_RESEND_WHAT = 27;
    public static final int MP_TIMEOUT_WHAT = 28;
    public static final int RECONNECT = 29;
    public static final int SHOW_COUNTDOWN = 30;
    public static final int IC_RESEND_WHAT = 31;
    public static final int IC_TIMEOUT_WHAT = 32;
    public static final int HB_RESEND_WHAT = 33;
    public static final int HB_TIMEOUT_WHAT = 34;
    public static final int LS_WHAT = 35;
    public static final int CS_DO_WHAT = 36;
    public static final int CS_NOT_DO_WHAT = 37;
    public static final int CS_FINISH_WHAT = 38;
    public static final int CS_CANCLE_WHAT = 39;
    public static final int DISMISS_DIALOG_WHAT = 40;
    public static final int LS_RESEND_WHAT = 41;
    public static final int LS_TIMEOUT_WHAT = 42;
    public static final int DC_RF_RESEND_WHAT = 43;
    public static final int DC_RF_TIMEOUT_WHAT = 44;
    public static final int IC_WHAT = 45;
    public static final int IR_RESEND_WHAT = 46;
    public static final int IR_TIMEOUT_WHAT = 47;
    /**
     * For UL and UR the timeout code is listed first and takes the lower number: 48/49 and 50/51.
     */
    public static final int UL_TIMEOUT_WHAT = 48;
    public static final int UL_RESEND_WHAT = 49;
    public static final int UR_TIMEOUT_WHAT = 50;
    public static final int UR_RESEND_WHAT = 51;


    /**
     * 网络变化了
     */
    public static final int NET_CHANGED_WHAT = 0xfc;

    public static final int READ_FINISH_WHAT = 0xff;


    /**
     * 256 to 260 in decimal, directly after READ_FINISH_WHAT at 255.
     */
    public static final int ENTER_APP = 0x100;

    public static final int NET_NOT_CONNECTED = 0x101;

    public static final int FINISH = 0x102;

    public static final int FINISH_START_AIRCONDITION = 0x103;

    public static final int EXIT = 0x104;
}
