/*
 * Records one device's binding inside a scene: the binding's own index, the scene index, a device
 * index and name, a delay, an rfid, a command string and a uid. Values are set and read as given,
 * with no checks, and toString prints all eight fields.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * 设备在情景模式中的绑定
 *
 */
public class SceneBind implements Serializable {
    /**
     * Serialization version id; changing it stops earlier serialized bindings from being read.
     */
    private static final long serialVersionUID = 8557456052249156923L;
    /**
     * The lowercase b in scenebindIndex carries into getScenebindIndex and setScenebindIndex.
     */
    private int scenebindIndex;
    private int sceneIndex;
    private int deviceIndex;
    /**
     * deviceName is set separately from deviceIndex; nothing here keeps the two in step.
     */
    private String deviceName;
    /**
     * delay is an int with no range check, so negative values are accepted as given.
     */
    private int delay;
    private int rfid;
    private String command;
    private String uid;

    public int getScenebindIndex() {
        return scenebindIndex;
    }

    public void setScenebindIndex(int scenebindIndex) {
        this.scenebindIndex = scenebindIndex;
    }

    public int getSceneIndex() {
        return sceneIndex;
    }

    public void setSceneIndex(int sceneIndex) {
        this.sceneIndex = sceneIndex;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getRfid() {
        return rfid;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Example output for a new instance: "SceneBind [scenebindIndex=0, sceneIndex=0,
     * deviceIndex=0, deviceName=null, delay=0, rfid=0, command=null, uid=null]".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SceneBind [scenebindIndex=");
        builder.append(scenebindIndex);
        builder.append(", sceneIndex=");
        builder.append(sceneIndex);
        builder.append(", deviceIndex=");
        builder.append(deviceIndex);
        builder.append(", deviceName=");
        builder.append(deviceName);
        builder.append(", delay=");
        builder.append(delay);
        builder.append(", rfid=");
        builder.append(rfid);
        builder.append(", command=");
        builder.append(command);
        builder.append(", uid=");
        builder.append(uid);
        builder.append("]");
        return builder.toString();
    }

}
