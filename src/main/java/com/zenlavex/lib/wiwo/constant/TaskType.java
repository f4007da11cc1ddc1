package com.zenlavex.lib.wiwo.constant;

/**
 * <li> {@link TaskType#WIFI_SOCKET} 插座
 * <li> {@link TaskType#ALLONE_IR}
 * <li> {@link TaskType#ALLONE_RF}
 */
public enum TaskType {
    /**
     * The order sets each ordinal(), so new constants go at the end.
     */
    WIFI_SOCKET,
    ALLONE_IR,
    ALLONE_RF,
}
