/*
 * Converts between the library's device models: it builds a Device from a Gateway and maps
 * device-type constants to IR codes and cloud IR-code support. All methods are static and keep no
 * state.
 */
package com.zenlavex.lib.wiwo.util;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.constant.DeviceType;

public class DeviceTool {

	/**
	 * 把Gateway对象转成Device对象
	 * @param gateway
	 * @return
	 */
	public static Device gateway2Device(Gateway gateway){
		if(gateway == null){
			return null;
		}
		Device device = new Device();
		device.setUid(gateway.getUid());
		device.setRfid(gateway.getRfid());
		device.setName(gateway.getName());
		device.setModel(gateway.getModel());
		device.setLock(gateway.getDiscoverMode());
		// Only product 0 (WIFI_SOCKET) and product 1 (ALLONE) set a device type. Other values
		// leave the Device's own default in place.
		int pro = AppTool.obtainProduct(gateway.getModel());
		if (pro == 0) {
			device.setDeviceType(DeviceType.WIFI_SOCKET);
		} else if (pro == 1) {
			device.setDeviceType(DeviceType.ALLONE);
		}
		return device;
	}
	
	public static int deviceType2IrType(int deviceType){
		// AIR_CONDITION maps to 0, TV to 1 and STB to 2. Every other type returns -1.
		int irType = -1;
		switch (deviceType) {
		case DeviceType.AIR_CONDITION:
			irType = 0;
			break;
		case DeviceType.TV:
			irType = 1;
			break;
		case DeviceType.STB:
			irType = 2;
			break;
		default:
			break;
		}
		return irType;
	}
	
	/**
	 * 判断设备类型是否具有云端的红外码
	 * @param deviceType
	 * @return
	 */
	public static boolean hasCloudInfraredCode(int deviceType){
		// STB has an IR type above but no cloud codes, so it returns false here.
		if(deviceType == DeviceType.AIR_CONDITION || deviceType == DeviceType.TV){
			return true;
		}
		return false;
	}
}
