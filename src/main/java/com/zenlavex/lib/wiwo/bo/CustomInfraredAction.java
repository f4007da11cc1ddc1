/*
 * Describes one custom infrared action: its own index, an index field spelled customInfraedIndex,
 * a device index, a uid, a button, two strings command and cmd, and a relay number. The accessors
 * only read and write fields, and the only behavior is toString.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * 自定义红外动作
 *
 */
public class CustomInfraredAction implements Serializable {
    /**
     * Serialization version id; keep it unchanged while serialized instances must stay readable.
     */
    private static final long serialVersionUID = 30479329772599292L;
    private int customInfraredActionIndex;
    /**
     * The spelling without the r carries into getCustomInfraedIndex and setCustomInfraedIndex, so
     * callers and any name-based bean access must use it as written.
     */
    private int customInfraedIndex;
    private int deviceIndex;
    private String uid;
    private int button;
    /**
     * command and cmd are separate strings, and setting one leaves the other untouched.
     */
    private String command;
    private String cmd;
    private int relay;

    public int getCustomInfraredActionIndex() {
        return customInfraredActionIndex;
    }

    public void setCustomInfraredActionIndex(int customInfraredActionIndex) {
        this.customInfraredActionIndex = customInfraredActionIndex;
    }

    public int getCustomInfraedIndex() {
        return customInfraedIndex;
    }

    public void setCustomInfraedIndex(int customInfraedIndex) {
        this.customInfraedIndex = customInfraedIndex;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getButton() {
        return button;
    }

    public void setButton(int button) {
        this.button = button;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public int getRelay() {
        return relay;
    }

    public void setRelay(int relay) {
        this.relay = relay;
    }

    /**
     * Lists the fields in declaration order except cmd, which never appears in the output; nulls
     * print as null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CustomInfraredAction [customInfraredActionIndex=");
        builder.append(customInfraredActionIndex);
        builder.append(", customInfraedIndex=");
        builder.append(customInfraedIndex);
        builder.append(", deviceIndex=");
        builder.append(deviceIndex);
        builder.append(", uid=");
        builder.append(uid);
        builder.append(", button=");
        builder.append(button);
        builder.append(", command=");
        builder.append(command);
        builder.append(", relay=");
        builder.append(relay);
        builder.append("]");
        return builder.toString();
    }

}
