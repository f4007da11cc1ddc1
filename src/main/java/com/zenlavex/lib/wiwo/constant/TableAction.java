package com.zenlavex.lib.wiwo.constant;

/**
 * 对数据库表进行的操作。有创建，修改，删除。
 * <li>{@link TableAction#CREATE}
 * <li>{@link TableAction#MODIFY}。
 * <li>{@link TableAction#DELETE}
 */
public class TableAction {

    /**
     * Starts at 0. CREATE, MODIFY and DELETE are compared as plain integers.
     */
    public static final int CREATE = 0x00;

    public static final int MODIFY = 0x01;

    public static final int DELETE = 0x02;

}
