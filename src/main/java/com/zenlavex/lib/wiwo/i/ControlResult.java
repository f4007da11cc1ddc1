package com.zenlavex.lib.wiwo.i;

/**
 * 控制结果反馈接口。
 */
public interface ControlResult {

	/**
	 * 控制失败
	 */
	 void onFailure(String deviceId, int errorCode);
}
