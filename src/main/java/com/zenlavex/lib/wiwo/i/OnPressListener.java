package com.zenlavex.lib.wiwo.i;

/**
 * on press listener.
 */
public interface OnPressListener {

    /**
     * notify press
     *
     * @param macAddress the mac address changed.
     */
     void onPress(String macAddress);
}
