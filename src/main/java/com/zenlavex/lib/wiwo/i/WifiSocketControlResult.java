package com.zenlavex.lib.wiwo.i;

/**
 * Success callback for socket controls, which also carry the resulting status value.
 */
public interface WifiSocketControlResult extends ControlResult{
    /**
     * called when WIFI socket control success.
     *
     * @param value status of socket
     */
     void onSuccess(String macAddress,int value);
}
