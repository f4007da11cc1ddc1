package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * 网关的uid与名称
 *
 */
public class UidName implements Serializable {

    private static final long serialVersionUID = 6909518173884818559L;

    private String uid;
    private String name;
    private String model;
    private int rfid;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UidName [uid=");
        builder.append(uid);
        builder.append(", name=");
        builder.append(name);
        builder.append(", model=");
        builder.append(model);
        builder.append(", rfid=");
        builder.append(rfid);
        builder.append("]");
        return builder.toString();
    }

}
