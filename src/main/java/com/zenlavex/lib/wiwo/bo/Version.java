/*
 * Pairs a table number with its table version for one uid and rfid. It is a serializable bean with
 * plain accessors and a toString that lists all four fields.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * 版本
 *
 */
public class Version implements Serializable {
    /**
     * Serialization id; keep it fixed so stored Version objects still deserialize.
     */
    private static final long serialVersionUID = 4886553408433027210L;

    /**
     * tableNo and tableVersion share their names with fields in Table, but the two classes are
     * separate and their values are not linked.
     */
    private int tableNo;

    private int tableVersion;

    private String uid;

    private int rfid;

    public int getTableNo() {
        return tableNo;
    }

    public void setTableNo(int tableNo) {
        this.tableNo = tableNo;
    }

    public int getTableVersion() {
        return tableVersion;
    }

    public void setTableVersion(int tableVersion) {
        this.tableVersion = tableVersion;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getRfid() {
        return rfid;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
    }

    /**
     * The output follows declaration order: tableNo, tableVersion, uid, rfid.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Version [tableNo=");
        builder.append(tableNo);
        builder.append(", tableVersion=");
        builder.append(tableVersion);
        builder.append(", uid=");
        builder.append(uid);
        builder.append(", rfid=");
        builder.append(rfid);
        builder.append("]");
        return builder.toString();
    }

}
