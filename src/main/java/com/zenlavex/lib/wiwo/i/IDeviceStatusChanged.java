package com.zenlavex.lib.wiwo.i;

/**
 * Callback for device status changes.
 */
public interface IDeviceStatusChanged {

    /**
     * notify the device off-line changed.
     *
     * @param status device's status
     */
     void onOffLineChanged(String macAddress,int status);

    /**
     * notify the device on-off changed.
     *
     * @param status device's status
     */
     void onOnOffChanged(String macAddress,int status);
}
