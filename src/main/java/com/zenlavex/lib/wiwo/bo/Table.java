/*
 * Holds one table entry for a uid: a table number, a packet number, an operate type and the table
 * version. It is a serializable bean whose only behavior is toString.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * 表
 *
 */
public class Table implements Serializable {
    /**
     * Fixed serialization id; a different value makes earlier serialized tables unreadable.
     */
    private static final long serialVersionUID = -440700252137371691L;
    private String uid;
    /**
     * Numeric fields default to 0, so a table whose number was never set reads the same as table
     * 0.
     */
    private int tableNo;
    private int packetNo;
    private int operateType;
    private int tableVersion;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getTableNo() {
        return tableNo;
    }

    public void setTableNo(int tableNo) {
        this.tableNo = tableNo;
    }

    public int getPacketNo() {
        return packetNo;
    }

    public void setPacketNo(int packetNo) {
        this.packetNo = packetNo;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public int getTableVersion() {
        return tableVersion;
    }

    public void setTableVersion(int tableVersion) {
        this.tableVersion = tableVersion;
    }

    /**
     * Prints the fields in declaration order, for example "Table [uid=null, tableNo=0, packetNo=0,
     * operateType=0, tableVersion=0]" for a new instance.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Table [uid=");
        builder.append(uid);
        builder.append(", tableNo=");
        builder.append(tableNo);
        builder.append(", packetNo=");
        builder.append(packetNo);
        builder.append(", operateType=");
        builder.append(operateType);
        builder.append(", tableVersion=");
        builder.append(tableVersion);
        builder.append("]");
        return builder.toString();
    }

}
