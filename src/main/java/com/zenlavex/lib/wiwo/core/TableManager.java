/*
 * Builds table-management request packets that add, modify or delete a timing entry, or add or
 * modify a gateway entry. getModifyTableCmd routes by action type and table name to one of three
 * private builders. Each builder first sets the inherited len, cmd and uid, then writes the
 * 22-byte header from the inherited getReq(), a 2-byte table number, a 1-byte action and the
 * table-specific body into a buffer of exactly len bytes. The header values set on the object
 * remain after a call, so one instance holds the last request's len, cmd and uid.
 */
package com.zenlavex.lib.wiwo.core;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.bo.Timing;
import com.zenlavex.lib.wiwo.constant.Table;
import com.zenlavex.lib.wiwo.constant.TableAction;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;
import com.zenlavex.lib.wiwo.util.TableUtil;
import com.zenlavex.lib.wiwo.util.Tools;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * 表管理命令
 *
 */
public class TableManager extends BaseReq{

	private static final long serialVersionUID = 435154952716775872L;
	private String TAG = "TableManagementReq";

	
	/**
	 * @param type  0:添加；1：修改；2:删除 
	 * @param tableObject
	 * @param tableName 表名字
	 * @throws UnsupportedEncodingException 
	 */
	public byte[] getModifyTableCmd(int type,Object tableObject,String tableName) throws UnsupportedEncodingException{
		// Deletion is supported only for the timing table; a gateway or any other name falls
		// through to the error log and returns null. A null tableName throws NullPointerException
		// from equals.
		if(type == TableAction.DELETE){
			if(tableName.equals("timing")){
				return getDeleteTableReq(type,tableObject,tableName);
			}else{
				LibLog.e(TAG, "错误的表名字tableName["+tableName+"]");
			}
		}else{
			// Create and modify go to the builders, which themselves return null for any type
			// other than CREATE or MODIFY.
			if(tableName.equals("timing")){
				return getTimingTableReq(type,tableObject);
			}else if(tableName.equals("gateway")){
				return getGatewayTableReq(type, tableObject);
			}else 
				LibLog.e(TAG, "错误的表名字tableName["+tableName+"]");
		}
		return null;

	}

	/**
	 * 删除定时
	 */
	private byte[] getDeleteTableReq(int type, Object tableObject, String tableName) {
		Timing timing = (Timing) tableObject;
		int index = timing.getTimingNo();
		int dataLen = 2;
		// Total length is header plus 3 (table number and action) plus the 2 index bytes: 22 + 3 +
		// 2 = 27, exactly what is written below.
		int len = getDefaultLen() + 3 + dataLen;
		
		// These must be set before super.getReq(), which copies len, cmd and uid into the header;
		// len here is the whole packet length, not the body length.
		setLen(len);
		setCmd("tm");
		setUid(timing.getUid());
		
		ByteBuffer buf = ByteBuffer.allocate(getLen());
		buf.put(super.getReq());
		// Unlike the add/modify builders, the table number is looked up from the name rather than
		// taken from a constant.
		buf.put(Tools.itoReverseb(TableUtil.getTableNoByTableName(tableName),2));
		buf.put(((byte)type));
		buf.put(Tools.itoReverseb(index, 2));
		
		buf.flip();
		byte[] out = new byte[getLen()];
		buf.get(out);
		return out;
	}

	

	/**
	 * 添加/修改 定时
	 * @param type  0:添加；1：修改
	 * @param tableObject
	 * @throws UnsupportedEncodingException 
	 */
	private byte[] getTimingTableReq(int type, Object tableObject)
			throws UnsupportedEncodingException {
		if(type == TableAction.CREATE || type == TableAction.MODIFY){
			Timing timing = (Timing) tableObject;
			int taskType = timing.getTaskType();
			// dataLen counts the body after the action byte, including its own 2-byte length
			// field: 2 length + 2 number + 16 name + 8 date/time = 28, plus 2 command bytes for
			// taskType -1 gives 30. taskType 0 adds 12 device bytes (40), taskType 1 adds 16 bytes
			// plus the IR code (44 + n).
			int dataLen = 30;
			if(taskType == 0){ //控制其他设备的定时
				dataLen = 40;
			}else if(taskType == 1){ //定时为控制红外的定时
				dataLen = 44 + timing.getIr().length;
			}
			
			setLen(getDefaultLen() + 3 + dataLen);
			setCmd("tm");
			setUid(timing.getUid());
			
			ByteBuffer buf = ByteBuffer.allocate(getLen());
			buf.put(super.getReq());
			buf.put(Tools.itoReverseb(Table.TIMING,2));
			buf.put(((byte)type));
			// The length field excludes its own 2 bytes, e.g. 38 for a taskType 0 timing.
			buf.put(Tools.itoReverseb(dataLen-2, 2));
			buf.put(Tools.itoReverseb(timing.getTimingNo(), 2));
			/* 定时名称 */
			buf.put(Tools.StringToBytes(timing.getName()+"", 16));
			
			/* 命令 */
			String command = "0";
			// A null command is treated as "0"; for any taskType other than 1, a non-numeric
			// command makes Integer.valueOf throw NumberFormatException.
			if(timing.getCommand() != null)
				command = timing.getCommand();
			// The value is used only by socket and device timings; an IR timing's command is its code text.
			int commandValue = taskType == 1 ? 0 : Integer.valueOf(command);
			
			/* 转发数据的 Data */
			if(taskType == -1)
				buf.put(Tools.itoReverseb(commandValue, 2));
		
			/* 定时设备信息 */
			buf.put(Tools.itoReverseb(timing.getYear(), 2));
			// Month, day, hour, minute, second and week are each truncated to one byte by the
			// cast.
			buf.put(((byte) timing.getMonth()));
			buf.put(((byte) timing.getDay()));
			buf.put(((byte) timing.getHour()));
			buf.put(((byte) timing.getMinute()));
			buf.put(((byte) timing.getSecond()));
			buf.put(((byte) timing.getWeek()));
			
			if(taskType == 0 || taskType == 1){ //控制其他设备  或者是红外设备
				byte[] index  = new byte[4];
				// The device index is written into 4 bytes through StringUtil.longTobyte at offset
				// 0 rather than through itoReverseb.
				StringUtil.longTobyte(index, timing.getDeviceIndex(), 4, 0);
				buf.put(index); //子设备序号
				buf.put((byte) (timing.getActiveFlag())); //子设备开关状态
				buf.put((byte) timing.getTaskType());
				
				if(taskType == 0){
					buf.put(((byte)commandValue)); // 1字节数据
					buf.put(((byte)timing.getData())); //转发数据
					// The 4 rfid bytes are emitted as element 3 first, then elements 0, 1 and 2 of
					// the itoReverseb result.
					byte[] intByte = Tools.itoReverseb(timing.getRfid(), 4);
					buf.put(intByte[3]);
					buf.put(intByte[0]);
					buf.put(intByte[1]);
					buf.put(intByte[2]);
				}else if(taskType == 1){
					
					String newcommand = timing.getCommand();
					// The IR command text is padded with spaces to 8 characters when it is 6 or 7
					// long, then written as a fixed 8-byte field; a null command here throws
					// NullPointerException.
					if(newcommand.length() == 6)
						newcommand = newcommand + "  ";
					else if(newcommand.length() == 7)
						newcommand = newcommand + " ";
					
					buf.put(Tools.StringToBytes(newcommand+"", 8)); // 8字节  红外码
					
					// The 2-byte IR length precedes the raw code; dataLen already reserved its n
					// bytes, so the buffer ends exactly after it.
					buf.put(Tools.itoReverseb(timing.getIr().length, 2)); //红外控制码长度
					LibLog.d(TAG, "实际总容量："+getLen()+"，分配的总容量"+buf.capacity()+",dataLen["+dataLen+"],dLen["+getDefaultLen()+"],command["+newcommand+"]");
					buf.put(timing.getIr());  //红外控制码
				}
			}

			buf.flip();
			byte[] out = new byte[getLen()];
			buf.get(out);
			return out;
		}else{
			LibLog.e(TAG, "错误的操作类型 type = " + type);
			return null;
		}

	}
	
	
	/**
	 * 修改网关
	 * @param modifyType  0:添加；1：修改 
	 * @param tableObject 网关
	 * @throws UnsupportedEncodingException 
	 */
	private byte[] getGatewayTableReq(int modifyType, Object tableObject)
			throws UnsupportedEncodingException {
		if(modifyType == TableAction.CREATE||modifyType == TableAction.MODIFY){
			Gateway gateway = (Gateway) tableObject;
			
			// Without a remote password no packet is built and null is returned.
			if(gateway.getRemotePassword() == null){//远程密码为空，则不发送命令
				return null;
			}
			
			// 140 is the 2-byte length field plus 138 body bytes: 134 bytes of fixed fields and 4
			// countdown bytes (command type, command, 2-byte seconds). Product type 1 drops the
			// countdown, giving 136 and a total packet of 22 + 3 + 136 = 161 bytes.
			int dataLen = 2+138;
			//按照产品类型
					
			int productType = AppTool.obtainProduct(gateway.getModel());
			// Models that AppTool.obtainProduct maps to -1 produce no packet.
			if(productType == -1){ //未知的产品，则不做处理
				return null;
			}
			
			if(productType == 1){
				dataLen = dataLen -4; //没有倒计时的4个字节
			}
			
			setLen(getDefaultLen() + 3 + dataLen);
			setCmd("tm");
			setUid(gateway.getUid());
			
			ByteBuffer buf = ByteBuffer.allocate(getLen());
			buf.put(super.getReq());
			buf.put(Tools.itoReverseb(Table.GATEWAY,2));
			buf.put(((byte)modifyType));
			buf.put(Tools.itoReverseb(dataLen-2, 2));
			
			buf.put(Tools.itoReverseb(gateway.getGatewayIndex(), 2));
			
			/*　版本ID*/
			buf.put(Tools.itoReverseb(gateway.getVersionID(), 2));
			/*　uid　*/
			buf.put(StringUtil.hexStringToBytes(gateway.getUid()+"", 12));	
			/*　本地密码　*/
			buf.put(StringUtil.hexStringToBytes(gateway.getLocalPassword()+"", 12));
			/*  远程密码　*/
			buf.put(Tools.StringToBytes(gateway.getRemotePassword()+"", 12));
			/*  网关名字　*/
			buf.put(Tools.StringToBytes(gateway.getName()+"", 16));
			/*  操作类型　*/
			buf.put(Tools.itoReverseb(gateway.getOperateType(), 2));	
			/*  硬件版本号　*/
			buf.put(Tools.itoReverseb(gateway.getHardwVersion(), 4));
			/*  固件版本号　*/
			buf.put(Tools.itoReverseb(gateway.getFirmwareVersion(), 4));
			/*  WiFi 固件版本　*/
			buf.put(Tools.itoReverseb(gateway.getCC3000FirmwareVersion(), 4));
			/*  静态端口　*/
			buf.put(Tools.itoReverseb(gateway.getStaticServerPort(), 2));
			/*  远程ip地址　*/
			buf.put(StringUtil.hexStringToBytes(gateway.getStaticServerIP()+"", 4));	
			/*  远程服务器端口　*/
			buf.put(Tools.itoReverseb(gateway.getDomainServerPort(), 2));
			/*  远程域名　*/
			buf.put(Tools.StringToBytes(gateway.getDomainName(), 40));
			/*  局域网静态ip地址　*/
			buf.put(StringUtil.hexStringToBytes(gateway.getLocalStaticIP(), 4));
			/*  局域网网关地址　*/
			buf.put(StringUtil.hexStringToBytes(gateway.getLocalGateway(), 4));
			/*  局域网子网掩码　*/
			buf.put(StringUtil.hexStringToBytes(gateway.getLocalNetMask(), 4));
			/*  是否进行夏令时调整　*/
			buf.put(((byte)gateway.getDST()));
			/*  发现模式　*/
			buf.put(((byte)gateway.getDiscoverMode()));
			/*  网络校正时间模式　*/
			buf.put(((byte)gateway.getTimeZoneSet()));
			/*  时区　*/
			buf.put(((byte)gateway.getTimeZone()));
			
			// Only product type 0 writes these 4 countdown bytes.
			if(productType == 0){
				/*  命令类型　*/
				buf.put(((byte)gateway.getCountdownType()));
				/*  命令　*/
				buf.put(((byte)gateway.getCommand()));
				/*  秒钟　*/
				buf.put(Tools.itoReverseb(gateway.getSecond(), 2));
			}
			
			buf.flip();
			LibLog.d(TAG, getLen()+",buf.length=" +buf.capacity()+",gateway="+gateway);
			byte[] out = new byte[getLen()];
			buf.get(out);
			return out;
		}else{
			LibLog.e(TAG, "错误的操作类型 type = " + modifyType);
			return null;
		}

	}
	
}
