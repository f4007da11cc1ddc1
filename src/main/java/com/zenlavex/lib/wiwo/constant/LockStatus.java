/*
 * Lock codes with locking as 0, the opposite way round from DeviceAction, where 1 means ON.
 */
package com.zenlavex.lib.wiwo.constant;

public class LockStatus {
    public static final int LOCK = 0; //加锁
    public static final int UNLOCK = 1;  //解锁
}
