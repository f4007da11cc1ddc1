/*
 * Holds one infrared code record: index fields, a command string, a uid, a raw byte array ir with
 * a separate length int, an rfid and three int state fields, turn, turnStatus and previousStatus.
 * The accessors store and return values directly, and toString renders the byte array element by
 * element.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 红外设备
 *
 */
public class Infrared implements Serializable {
    /**
     * Stream version id; keep it fixed so serialized instances stay readable.
     */
    private static final long serialVersionUID = 6019555858022326469L;
    private int irIndex;
    private int deviceIndex;
    private String command;
    private String uid;
    /**
     * length is set on its own and is never derived from ir, so callers keep the two in step
     * themselves.
     */
    private int length;
    private byte[] ir;
    private int rfid;
    private int turn;
    private int turnStatus;
    private int previousStatus;

    public int getIrIndex() {
        return irIndex;
    }

    public void setIrIndex(int irIndex) {
        this.irIndex = irIndex;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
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

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this record's data.
     */
    public byte[] getIr() {
        return ir;
    }

    /**
     * Keeps a reference to the caller's array, so later changes the caller makes to that array
     * show up here.
     */
    public void setIr(byte[] ir) {
        this.ir = ir;
    }

    public int getRfid() {
        return rfid;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public int getTurnStatus() {
        return turnStatus;
    }

    public void setTurnStatus(int turnStatus) {
        this.turnStatus = turnStatus;
    }

    public int getPreviousStatus() {
        return previousStatus;
    }

    public void setPreviousStatus(int previousStatus) {
        this.previousStatus = previousStatus;
    }

    /**
     * Arrays.toString prints ir as, for example, [1, -2, 3], or as null when it is unset; the
     * other fields follow declaration order.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Infrared [irIndex=");
        builder.append(irIndex);
        builder.append(", deviceIndex=");
        builder.append(deviceIndex);
        builder.append(", command=");
        builder.append(command);
        builder.append(", uid=");
        builder.append(uid);
        builder.append(", length=");
        builder.append(length);
        builder.append(", ir=");
        builder.append(Arrays.toString(ir));
        builder.append(", rfid=");
        builder.append(rfid);
        builder.append(", turn=");
        builder.append(turn);
        builder.append(", turnStatus=");
        builder.append(turnStatus);
        builder.append(", previousStatus=");
        builder.append(previousStatus);
        builder.append("]");
        return builder.toString();
    }

}
