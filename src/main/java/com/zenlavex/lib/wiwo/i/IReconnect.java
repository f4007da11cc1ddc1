package com.zenlavex.lib.wiwo.i;

/**
 * callback interface
 */
public interface IReconnect {


    /**
     * request reconnect the device
     *
     * @param macAddress the device's mac address
     */
     void reconnect(String macAddress);


    /**
     * reconnect result.
     *
     * @param result    reconnect result.
     * @param macAddress the device's mac address.
     */
     void onReconnectResult(String macAddress,int result);
}
