/*
 * Holds one countdown record as plain mutable values: a string uid, the ints operation, command
 * and second, and a long startTime. Setters store what they get with no checks, and toString
 * prints every field.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * 倒计时
 *
 */
public class Countdown implements Serializable {
    /**
     * Fixed stream version id; changing it makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -1149597242355553969L;
    private String uid;
    private int operation;
    private int command;
    private int second;
    private long startTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Builds "Countdown [uid=..., operation=..., ..., startTime=...]" in field order, and a null
     * uid appears as the text null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Countdown [uid=");
        builder.append(uid);
        builder.append(", operation=");
        builder.append(operation);
        builder.append(", command=");
        builder.append(command);
        builder.append(", second=");
        builder.append(second);
        builder.append(", startTime=");
        builder.append(startTime);
        builder.append("]");
        return builder.toString();
    }

}
