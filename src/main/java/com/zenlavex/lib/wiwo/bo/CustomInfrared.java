/*
 * Describes one custom infrared device record: an index, a name, a device index and type, a
 * button, an rfid, a uid, a cmd string and a tag. It is a serializable bean with no logic, so
 * every setter overwrites its field unchecked and toString reports all nine fields.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * 自定义红外设备
 *
 */
public class CustomInfrared implements Serializable {
    /**
     * Serialization version id; objects written with a different value cannot be read back into
     * this class.
     */
    private static final long serialVersionUID = 7090114685976903045L;
    /**
     * Like every int field here, this reads 0 until it is set, so by value alone an unset record
     * cannot be told apart from index 0.
     */
    private int customInfraredIndex;
    private String name;
    private int deviceIndex;
    private int deviceType;
    private int button;
    private int rfid;
    /**
     * String fields start as null; nothing here substitutes an empty string.
     */
    private String uid;
    private String cmd;
    private int tag;

    public int getCustomInfraredIndex() {
        return customInfraredIndex;
    }

    public void setCustomInfraredIndex(int customInfraredIndex) {
        this.customInfraredIndex = customInfraredIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getButton() {
        return button;
    }

    public void setButton(int button) {
        this.button = button;
    }

    public int getRfid() {
        return rfid;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Joins the fields in declaration order, and null strings show as null. For example, a record
     * with only name set to "TV" prints "CustomInfrared [customInfraredIndex=0, name=TV,
     * deviceIndex=0, ...]".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CustomInfrared [customInfraredIndex=");
        builder.append(customInfraredIndex);
        builder.append(", name=");
        builder.append(name);
        builder.append(", deviceIndex=");
        builder.append(deviceIndex);
        builder.append(", deviceType=");
        builder.append(deviceType);
        builder.append(", button=");
        builder.append(button);
        builder.append(", rfid=");
        builder.append(rfid);
        builder.append(", uid=");
        builder.append(uid);
        builder.append(", cmd=");
        builder.append(cmd);
        builder.append(", tag=");
        builder.append(tag);
        builder.append("]");
        return builder.toString();
    }

}
