package com.zenlavex.lib.wiwo.model;

/**
 * Per-device operations; each result goes to the given HostHelper callback.
 */
public interface DeviceHelper {
	/**
	 * 修改设备名称
	 * @param name 新名称
	 */
	public void modifyName(String name, HostHelper.ModifyNameResult callback);
	/**
	 * 修改密码
	 * @param oldPwd 旧密码
	 * @param newPwd 新密码
	 */
	public void modifyPassword(String oldPwd, String newPwd, HostHelper.ModifyPasswordResult callback);
	/**
	 * 锁定设备
	 */
	public void lock(HostHelper.LockResult callback);
	/**
	 * 解锁设备
	 */
	public void unLock(HostHelper.LockResult callback);
	/**
	 * 删除设备
	 */
	public void delete(HostHelper.DeleteResult callback);
}
