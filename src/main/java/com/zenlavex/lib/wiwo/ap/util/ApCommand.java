package com.zenlavex.lib.wiwo.ap.util;

/**
 * Ap命令
 *
 */
public class ApCommand {
    /**
     * 探测模块的指令
     */
    public static final String SEARCH_CMD = "HF-A11ASSISTHREAD";
    /**
     * 进入命令模式指令
     */
    public static final String ENTER_CMD_MODE = "+ok";
    /**
     * 设置模块为station模式指令
     */
    public static final String CMD_STA = "AT+WMODE=STA\r\n";
    /**
     * 设置AP的SSID指令
     */
    public static final String CMD_WSSSID = "AT+WSSSID=%s\r\n";
    /**
     * 设置AP的密码指令
     */
    public static final String CMD_WSKEY = "AT+WSKEY=%s\r\n";
    /**
     * 复位模块指令
     */
    public static final String CMD_RESET = "AT+Z\r";
}
