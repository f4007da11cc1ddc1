/*
 * Reads sockets, allones and their devices from the local database, and converts gateway rows to
 * Device objects through DeviceTool. It also creates new devices under an existing gateway. The
 * gateway and device DAOs are built once in the constructor and shared by every method.
 * createDevice is the only method that writes: it inserts a device row and, for MI and APPLE_TV
 * types, a set of infrared rows.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.bo.Infrared;
import com.zenlavex.lib.wiwo.constant.DeviceType;
import com.zenlavex.lib.wiwo.constant.ProductType;
import com.zenlavex.lib.wiwo.dao.DeviceDao;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.dao.InfraredDao;
import com.zenlavex.lib.wiwo.infrared.InfraredCode;
import com.zenlavex.lib.wiwo.util.DeviceTool;
import com.zenlavex.lib.wiwo.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理类
 */
public class DeviceManage {

	private Context mContext;
	private GatewayDao mGatewayDao;
	private DeviceDao mDeviceDao;

	public DeviceManage(Context context) {
		this.mContext = context;
		mGatewayDao = new GatewayDao(context);
		mDeviceDao = new DeviceDao(context);
	}

	/**
	 * 返回device表中所有device
	 */
	public List<Device> getAllDevices() {
		return mDeviceDao.queryAllDevices();
	}

	/**
	 * Always returns a list, empty when no wifi-socket gateways exist, never null.
	 */
	public List<Device> getAllWifiSockets(){
		List<Device> devices = new ArrayList<Device>();
		List<Gateway> gateways = mGatewayDao.queryGateways(ProductType.WIFI_SOCKET);
		if (gateways != null && gateways.size() > 0) {
			for (Gateway gateway : gateways) {
				devices.add(DeviceTool.gateway2Device(gateway));
			}
			return devices;
		}
		return devices;
	}
	
	/**
	 * 获取某个指定的插座
	 */
	public Device getWifiSocket(String uid) {
		Gateway gateway = mGatewayDao.queryGatewayByUid(uid);
		if (gateway != null) {
			return DeviceTool.gateway2Device(gateway);
		}
		return null;
	}

	/**
	 * 返回所有allones设备
	 */
	public List<Device> getAllAllones() {
		// Same contract as getAllWifiSockets: an empty list, never null, when no allone gateways
		// exist.
		List<Device> allones = new ArrayList<Device>();
		List<Gateway> gateways = mGatewayDao
				.queryGateways(ProductType.ALLONE);
		if (gateways != null && gateways.size() > 0) {
			for (Gateway gateway : gateways) {
				allones.add(DeviceTool.gateway2Device(gateway));
			}
		} else {
			return allones;
		}

		return allones;
	}

	/**
	 * 获取某个指定的allone
	 */
	public Device getAllone(String uid){
		// Looks up by uid only, without checking the product type, so for any uid it returns the
		// same as getWifiSocket.
		Gateway gateway = mGatewayDao.queryGatewayByUid(uid);
		if (gateway != null) {
			return DeviceTool.gateway2Device(gateway);
		}
		return null;
	}
	
	/**
	 * 获取某个allone的所有设备(device)
	 */
	public List<Device> getAlloneDevices(String uid){
		return mDeviceDao.queryDevices(uid);
	}
	
	/**
	 * 获取某个allone的其中一个device
	 */
	public Device getAlloneDevice(String uid,int deviceIndex){
		return mDeviceDao.queryDevice(uid, deviceIndex);
	}

	/**
	 * 查询gateway表中插座的状态
	 * 
	 * @param uid
	 *            插座uid
	 * @return 设备状态
	 */
	public int getWifiSocketStatus(String uid) {
		return mGatewayDao.queryStatusByUid(uid);
	}

	/**
	 * 获取旧的远程密码
	 */
	public String getOldRemotePassword(String uid){
		return mGatewayDao.queryRemotePassword(uid);
	}
	
	/**
	 * 创建device
	 */
	public Device createDevice(String uid,int deviceType,String name){
		// Returns null without writing anything when the gateway is missing or no free RF key is
		// left.
		Gateway gateway =mGatewayDao.queryGatewayByUid(uid);
		if (gateway == null) {
			return null;
		}
		int rfid = gateway.getRfid();
		Device device = new Device();
		// The device index is the current time in seconds, cast to int.
		int deviceIndex = (int)(System.currentTimeMillis() / 1000);
		device.setDeviceIndex(deviceIndex);
		device.setUid(uid);
		device.setName(name);
		device.setDeviceType(deviceType);
		device.setModel(gateway.getModel());
		device.setRfid(rfid);
		List<Integer> rfKeys = mDeviceDao.queryAllRfKeyByUid(uid);
		// Picks a free RF key from those already used under this uid; -1 means none is free.
		int rfkey = Tools.getAvailableIndexForRf(rfKeys, false);
		if (rfkey == -1) {
			return null;
		}
		device.setRfKey(rfkey);
		mDeviceDao.insDevice(device);
		
		// MI gets 9 preset commands with prefix 36000, and APPLE_TV gets 7 with prefix 35000; for
		// example, APPLE_TV yields the command strings 350000 to 350006.
		if (deviceType == DeviceType.MI || deviceType == DeviceType.APPLE_TV) {
			int keys = 9;
			String commandPrefix = "36000";
			if (deviceType == DeviceType.APPLE_TV) {
				keys = 7;
				commandPrefix = "35000";
			}
			List<Infrared> infrareds = new ArrayList<Infrared>();
			// IR indexes start from a fresh seconds timestamp and add the key position, so key 4
			// gets the base plus 4.
			String irIndexStr = System.currentTimeMillis() / 1000 + "";
			for (int i = 0; i < keys; i++) {
				String command = commandPrefix + i;
				Infrared infrared = new Infrared();
				infrared.setCommand(command);
				infrared.setDeviceIndex(deviceIndex);
				infrared.setRfid(rfid);
				infrared.setUid(uid);
				byte[] ir = InfraredCode.getCode(command);
				// Commands with no built-in code are skipped, so fewer rows than keys may be
				// inserted, and the IR indexes then have gaps.
				if (ir != null) {
					int irIndex = Integer.valueOf(irIndexStr) + i;
					infrared.setIrIndex(irIndex);
					infrared.setIr(ir);
					infrared.setLength(ir.length);
					infrareds.add(infrared);
				}
			}
			new InfraredDao(mContext).insInfrareds(infrareds);
		}
		
		return device;
		
	}
}
