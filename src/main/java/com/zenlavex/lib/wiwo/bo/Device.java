package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * 设备
 *
 */
public class Device implements Serializable {

    private static final long serialVersionUID = 4344169957135694114L;

    private int deviceIndex;
    private String name;
    private int deviceType;
    private int rfKey;
    private int value;
    private int rfid;
    private String model;
    private int standardIRFlag;
    private String filename;
    private String uid;
    private int lock;

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getRfKey() {
        return rfKey;
    }

    public void setRfKey(int rfKey) {
        this.rfKey = rfKey;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getRfid() {
        return rfid;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getStandardIRFlag() {
        return standardIRFlag;
    }

    public void setStandardIRFlag(int standardIRFlag) {
        this.standardIRFlag = standardIRFlag;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Device [deviceIndex=");
        builder.append(deviceIndex);
        builder.append(", name=");
        builder.append(name);
        builder.append(", deviceType=");
        builder.append(deviceType);
        builder.append(", rfKey=");
        builder.append(rfKey);
        builder.append(", value=");
        builder.append(value);
        builder.append(", rfid=");
        builder.append(rfid);
        builder.append(", model=");
        builder.append(model);
        builder.append(", standardIRFlag=");
        builder.append(standardIRFlag);
        builder.append(", filename=");
        builder.append(filename);
        builder.append(", uid=");
        builder.append(uid);
        builder.append(", lock=");
        builder.append(lock);
        builder.append("]");
        return builder.toString();
    }

}
