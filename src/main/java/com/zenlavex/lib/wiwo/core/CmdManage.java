/*
 * Builds the byte frames that the app sends to a device for logging in and out, heartbeats,
 * switching, countdowns, timetables, clock sync, password change and infrared learning or control.
 * Each frame starts with the ASCII bytes 'hd', then the total frame length in bytes 2–3, then a
 * two-letter command code in bytes 4–5. Most frames then carry a 12-byte device uid at offsets
 * 6–17, and many carry a four-byte session id at 18–21. The methods are static and share no state,
 * and each returns a new array. The session id comes either from a parameter or from WiwoGlobal
 * through a Context; fixed-width text comes from Tools.StringToBytes and hex uids from
 * StringUtil.hexStringToBytes.
 */
package com.zenlavex.lib.wiwo.core;

import android.content.Context;

import com.zenlavex.lib.wiwo.bo.Infrared;
import com.zenlavex.lib.wiwo.bo.Table;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.util.ControlTools;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;
import com.zenlavex.lib.wiwo.util.Tools;

public class CmdManage {
	private static final String TAG = "CmdManage"; 

	/**
	 * 创建获取版本号发送指令
	 * @return
	 */
	public static byte[] getQaCmd(){
		// The frame has only the 6-byte header and no uid, so it can be built before any device is
		// known.
		int len = 6;
		byte[] buf = new byte[len];
		
		buf[0] = 'h';
		buf[1] = 'd';
		buf[2] = 0;
		buf[3] = (byte)len;
		buf[4] = 'q';
		buf[5] = 'a';
		
		return buf;
	}
	
	/**
	 * 创建查询设备子网的指令
	 * @return
	 */
	public static byte[] getQgCmd(String uid){
		
		// The frame is 6 header bytes plus the 12-byte uid, so 18 bytes. For lengths under 128,
		// the shifted high byte written at offset 2 is 0.
		int len = 18;
		byte[] buf = new byte[len];
		
		char[] head_char = "hd".toCharArray();
		buf[0] = (byte)head_char[0];
		buf[1] = (byte)head_char[1];
		buf[2] = (byte)((byte)len>>8);
		buf[3] = (byte)len;
		
		char[] cmd_char = "qg".toCharArray();
		buf[4] = (byte)cmd_char[0];
		buf[5] = (byte)cmd_char[1];
		
		// The uid must decode to at least 12 bytes. A shorter one makes the copy loop read past
		// uidBytes and throw. Bytes beyond 12 are ignored.
		byte uidBytes[] = StringUtil.hexStringToBytes(uid);
		int indexBuf = 6;
		for(int i=0; i<12; i++){
			buf[indexBuf] = uidBytes[i];
			indexBuf++;
		}
		
		return buf;
	}
	
	/**
	 * 创建UDP登录指令
	 * @param uid 设备uid
	 * @param localPassword 用户本地发送密码
	 * @return
	 */
	public static byte[] getUdpLoginCmd(String uid, String localPassword){
		if(uid == null || localPassword == null)
			return null;
			// The 30-byte frame is the 18-byte header-plus-uid layout followed by 12 password
			// bytes at offsets 18–29. Here the password is hex-decoded, not copied as text.
			byte[] send_arr = StringUtil.getCmdBytes("hd", 30, "cl", uid);
				// Every decoded byte is copied from offset 18, so a password longer than 24 hex
				// digits (12 bytes) runs past the 30-byte array.
				byte[] password_arr_temp = StringUtil.hexStringToBytes(localPassword);
				int k = 18;
				for(byte b : password_arr_temp){
					send_arr[k] = b;
					k++;
				}
		return send_arr;
	}

    /**
     * 创建APP用户名登录的指令
     * @param name
     * @param Password
     * @return
     */
    public static byte[] getUdpUserLoginCmd(String name,String Password){
        if(name == null || Password == null)
            return null;
        // The layout is the 6-byte header, then the name padded to 12 bytes at 6–17, then the
        // password padded to 32 bytes at 18–49, giving 50 bytes. No uid or session id is sent.
        byte[] send_arr = new byte[50];
        send_arr[0] = 'h';
        send_arr[1] = 'd';
        send_arr[2] = 0;
        send_arr[3] = 50;
        send_arr[4] = 'u';
        send_arr[5] = 'l';
        byte[] buf = Tools.StringToBytes(name,12);
        int k = 6;
        for (byte b : buf){
            send_arr[k] = b;
            k++;
        }
        byte[] password_arr_temp = Tools.StringToBytes(Password,32);
        int l = 18;
        for(byte b : password_arr_temp){
            send_arr[l] = b;
            l++;
        }
        return send_arr;
    }

    /**
     * 创建APP用户名注册的指令
     * @param name
     * @param Password
     * @param email
     * @param phone
     * @return
     */
    public static byte[] getUdpUserRegisterCmd(String name,String Password,String email,String phone){
        if(name == null || Password == null)
            return null;
        // The layout is the header, then name 6–17 (12 bytes), password 18–49 (32), email 50–99
        // (50) and phone 100–124 (25), totalling 125. Since 125 is below 128, the single length
        // byte at offset 3 holds it without going negative.
        byte[] send_arr = new byte[125];
        send_arr[0] = 'h';
        send_arr[1] = 'd';
        send_arr[2] = 0;
        send_arr[3] = 125;
        send_arr[4] = 'u';
        send_arr[5] = 'r';
        byte[] buf = Tools.StringToBytes(name,12);
        String youga = Tools.bytesToString(buf);
        LibLog.i("youga","urname = " + youga);
        int k = 6;
        for (byte b : buf){
            send_arr[k] = b;
            k++;
        }

        byte[] password_arr_temp = Tools.StringToBytes(Password,32);
        int l = 18;
        for(byte b : password_arr_temp){
            send_arr[l] = b;
            l++;
        }

        LibLog.i("youga","buf.leng = " + send_arr.length);
        // Only name and Password are null-checked, so a null email or phone is passed to
        // Tools.StringToBytes unchanged.
        byte[] email_arr_temp = Tools.StringToBytes(email,50);
        int m = 50;
        for(byte b : email_arr_temp){
            send_arr[m] = b;
            m++;
        }

        LibLog.i("youga","buf.leng = " + send_arr.length);
        byte[] phone_arr_temp = Tools.StringToBytes(phone,25);
        int n = 100;
        for(byte b : phone_arr_temp){
            send_arr[n] = b;
            n++;
        }
        return send_arr;
    }
	
	/**
	 * 创建TCP登录指令
	 * @param uidAndRemotePassword_arr uid和登录密码
	 * @return
	 */
	public static byte[] getTcpLoginCmd(String[] uidAndRemotePassword_arr){
		// The array holds uid and password strings in turn: even indexes are hex uids and odd
		// indexes are text passwords. Each takes one 12-byte slot after the 6-byte header.
		if(uidAndRemotePassword_arr == null || uidAndRemotePassword_arr.length == 0)
			return null;
			int uidAndPwdNum = uidAndRemotePassword_arr.length;
			// For example, one uid and its password give 2 entries, so the frame is 6 + 24 = 30
			// bytes: uid at 6–17 and password at 18–29.
			int byteLen = 6 + 12*uidAndPwdNum;
			byte[] send_arr = new byte[byteLen];
			LibLog.e(TAG, "byteLen="+byteLen +",uidAndPwdNum="+uidAndPwdNum);
			char[] head_char = "hd".toCharArray();
			send_arr[0] = (byte) head_char[0];
			send_arr[1] = (byte) head_char[1];
			StringUtil.intTobyte(send_arr, byteLen, 2);

			char[] cmd_char = "cl".toCharArray();
			send_arr[4] = (byte) cmd_char[0];
			send_arr[5] = (byte) cmd_char[1];
			
			String uidOrPwd = null;
			byte[] buf=null;
			
			int indexBuf = 6;
			int len = 0;
			for(int i=0; i<uidAndPwdNum; i++){
				uidOrPwd = uidAndRemotePassword_arr[i];
				if(i%2==0){//uid
					buf =StringUtil.hexStringToBytes(uidOrPwd, 12);
					LibLog.d(TAG, "getTcpLoginCmd()-uid="+uidOrPwd);
					 len = buf.length;
					// The slot start is computed from i rather than carried over, so each entry
					// lands at 6 + 12·i whatever the previous entry's length was.
					indexBuf = 6 + i*12;
					for(int j=0; j< len; j++){
						send_arr[indexBuf] = buf[j];
						indexBuf++;
					}
				}else{//pwd
					buf =Tools.StringToBytes(uidOrPwd, 12);
					LibLog.d(TAG, "getTcpLoginCmd()-pwd=***");
					 len = buf.length;
					indexBuf = 6 + i*12;
					for(int j=0; j< len; j++){
						send_arr[indexBuf] = buf[j];
						indexBuf++;
					}
				}
			}
			len = 6 + uidAndPwdNum*12;
			StringUtil.intTobyte(send_arr, len, 2);
			return send_arr;
	}
	
	/**
	 * 创建TCP登录指令
	 * @param uid
	 * @param remotePassword
	 * @return
	 */
	public static byte[] getTcpLoginCmd(String uid, String remotePassword){
		if(uid==null || remotePassword==null)
			return null;
			// This builds the same 30-byte 'cl' layout as the UDP login, but the password is taken
			// as text padded to 12 bytes rather than as hex.
			byte[] send_arr = StringUtil.getCmdBytes("hd", 30, "cl", uid);
			byte[] buf =Tools.StringToBytes(remotePassword, 12);
			LibLog.d(TAG, "getTcpLoginCmd()-remotePassword=***");
			int indexBuf = 18;
			for(byte b : buf){
				send_arr[indexBuf] = b;
				indexBuf++;
			}
		return send_arr;
	}
	
	/**
	 * 创建控制库斯利开关的指令
	 * @param uid
	 * @param onOffFlag 开关状态标识
	 * @param sessionId
	 * @return
	 */
	public static byte[] getSocketCtrlCmd(String uid,int onOffFlag,int sessionId){
		LibLog.d(TAG, "getSocketCtrlCmd()-uid["+uid+"],onOffFlag["+onOffFlag+"],sessionId["+sessionId+"]");
		// The frame is 23 bytes: 6 header, 12 uid, 4 session id, then 1 on/off byte at offset 22.
		int len = 23;
		byte[] dcCmd = new byte[len];
		
		char[] head_char = "hd".toCharArray();
		dcCmd[0] = (byte) head_char[0];
		dcCmd[1] = (byte) head_char[1];
		dcCmd[2] = (byte) ((byte) len >> 8);
		dcCmd[3] = (byte) len;
		int index = 4;

		char[] cmd_char = "dc".toCharArray();
		dcCmd[index++] = (byte) cmd_char[0];
		dcCmd[index++] = (byte) cmd_char[1];

		byte[] buff = StringUtil.hexStringToBytes(uid);
		int uidLen = buff.length;
		index = 6;
		for (int i = 0; i < 12; i++) {
			// Decoded uid bytes beyond the twelfth are dropped. Missing ones are filled with
			// spaces, so the session id always starts at offset 18.
			if (uidLen <= i) {
				// uid 不足12字节时以空格补齐
				dcCmd[index++] = (byte) ' ';
				continue;
			}
			dcCmd[index] = buff[i];
			index++;
		}
		
		// The four bytes returned by Tools.itoReverseb are copied in the order it gives them.
		byte[] btemp = Tools.itoReverseb(sessionId, 4);
		dcCmd[index++] = btemp[0];
		dcCmd[index++] = btemp[1];
		dcCmd[index++] = btemp[2];
		dcCmd[index++] = btemp[3];
		
		// Only the low 8 bits of onOffFlag are sent.
		dcCmd[index] = (byte) onOffFlag;
		return dcCmd;
	}
	
	/**
	 * 
	 * @param uid
	 * @param sessionId
	 * @param onOffFlag
	 * @param data
	 * @param rfid
	 * @return
	 */
	public static byte[] getRfCtrlCmd(String uid,int sessionId,int onOffFlag,int data, int rfid){
		LibLog.d(TAG, "getRfCtrlCmd()-uid["+uid+"],onOffFlag["+onOffFlag+"],sessionId["+sessionId+"],data["+data+"],rfid["+rfid+"]");
		// The frame is 30 bytes: 6 header, 12 uid, 4 session id, 2 random id, 1 on/off, 1 data and
		// 4 rfid.
		int len = 30;
		byte[] dcCmd = new byte[len];
		int index = 0;
		
		char[] head_char = "hd".toCharArray();
		dcCmd[index++] = (byte) head_char[0];
		dcCmd[index++] = (byte) head_char[1];
		dcCmd[index++] = (byte) ((byte) len >> 8);
		dcCmd[index++] = (byte) len;
		
		char[] cmd_char = "dc".toCharArray();
		dcCmd[index++] = (byte) cmd_char[0];
		dcCmd[index++] = (byte) cmd_char[1];

		byte[] buff = StringUtil.hexStringToBytes(uid);
		int uidLen = buff.length;
		index = 6;
		for (int i = 0; i < 12; i++) {
			if (uidLen <= i) {
				dcCmd[index++] = (byte) ' ';
				continue;
			}
			dcCmd[index] = buff[i];
			index++;
		}
		
		byte[] btemp = Tools.itoReverseb(sessionId, 4);
		dcCmd[index++] = btemp[0];
		dcCmd[index++] = btemp[1];
		dcCmd[index++] = btemp[2];
		dcCmd[index++] = btemp[3];
		
		// The two bytes from Tools.itob are written swapped: element 1 first, then element 0. A
		// new random id is drawn for every frame built.
		btemp = Tools.itob(ControlTools.getRandomId(), 2);
		dcCmd[index++] = btemp[1];
	    dcCmd[index++] = btemp[0];
	    dcCmd[index++] = (byte) onOffFlag;
	    dcCmd[index++] = (byte) data;
	    
	    // The rfid bytes are written in the order 3, 0, 1, 2 of the itoReverseb result, which
	    // differs from the plain 0–3 order used for the session id just above.
	    btemp = Tools.itoReverseb(rfid, 4);
	    dcCmd[index++] = btemp[3];
	    dcCmd[index++] = btemp[0];
	    dcCmd[index++] = btemp[1];
	    dcCmd[index++] = btemp[2];
		
		return dcCmd;
	}
	
	/**
	 * 创建倒计时指令
	 * @param uid
	 * @param operation 操作
	 * @param command
	 * @param second
	 * @param sessionId
	 * @return
	 */
	public static byte[] getCoutdownCmd(String uid,int operation,int command, int second,int sessionId){
		
		System.out.println("获取倒计时指令：uid="+uid+",operation="+operation +",command="+command+",second="+second);
		
		// The frame is 26 bytes: 6 header, 12 uid, 4 session id, operation at 22, command at 23,
		// then the two-byte second count at 24–25.
		int len = 26;
		byte[] buf = new byte[len];
		
		char[] head_char = "hd".toCharArray();
		buf[0] = (byte)head_char[0];
		buf[1] = (byte)head_char[1];
		buf[2] = (byte)((byte)len>>8);
		buf[3] = (byte)len;
		
		char[] cmd_char = "cd".toCharArray();
		buf[4] = (byte)cmd_char[0];
		buf[5] = (byte)cmd_char[1];
		
		// Exactly 12 uid bytes are copied with no padding, so the uid must decode to at least 12
		// bytes.
		byte uidBytes[] = StringUtil.hexStringToBytes(uid);
		int indexBuf = 6;
		for(int i=0; i<12; i++){
			buf[indexBuf] = uidBytes[i];
			indexBuf++;
		}
		
		indexBuf = 18;
		byte[] btemp = Tools.itoReverseb(sessionId, 4);
		buf[indexBuf++] = btemp[0];
		buf[indexBuf++] = btemp[1];
		buf[indexBuf++] = btemp[2];
		buf[indexBuf++] = btemp[3];
		buf[indexBuf++] = (byte) operation;
		buf[indexBuf++] = (byte) command;
		
		// Only two bytes of second are kept, so values above 65535 lose their high bits.
		btemp = Tools.itoReverseb(second, 2);
		buf[indexBuf++] = btemp[0];
		buf[indexBuf++] = btemp[1];
		return buf;
	}
	
	/**
	 * 创建一键复位的指令
	 * @param uid
	 * @return
	 */
	public static byte[] getResetCmd(String uid){
		// The frame is 22 bytes: header, uid, and four bytes at 18–21 that are left at Java's
		// default zero.
		int len = 22;
		byte[] buf = new byte[len];
		
		char[] head_char = "hd".toCharArray();
		buf[0] = (byte)head_char[0];
		buf[1] = (byte)head_char[1];
		buf[2] = (byte)((byte)len>>8);
		buf[3] = (byte)len;
		
		char[] cmd_char = "rs".toCharArray();
		buf[4] = (byte)cmd_char[0];
		buf[5] = (byte)cmd_char[1];
		
		byte uidBytes[] = StringUtil.hexStringToBytes(uid);
		int index = 6;
		for(int i=0; i<12; i++){
			buf[index] = uidBytes[i];
			index++;
		}
		
		for(int i=18; i<4; i++){
			buf[i] = 0;
		}
		return buf;
	}
	
	/**
	 * 创建心跳包发送指令
	 * @param uid
	 * @param sessionId
	 * @return
	 */
	public static byte[] getHeartBeetCmd(String uid,int sessionId){
		// The heartbeat is the header and uid followed by the session id at 18–21, which is 22
		// bytes. The index continues from the uid loop, which ends at 18.
		int len = 22;
		byte[] buf = new byte[len];
		
		char[] head_char = "hd".toCharArray();
		buf[0] = (byte)head_char[0];
		buf[1] = (byte)head_char[1];
		buf[2] = (byte)((byte)len>>8);
		buf[3] = (byte)len;
		
		char[] cmd_char = "hb".toCharArray();
		buf[4] = (byte)cmd_char[0];
		buf[5] = (byte)cmd_char[1];
		
		byte uidBytes[] = StringUtil.hexStringToBytes(uid);
		int indexBuf = 6;
		for(int i=0; i<12; i++){
			buf[indexBuf] = uidBytes[i];
			indexBuf++;
		}
		byte[] btemp = Tools.itoReverseb(sessionId, 4);
		buf[indexBuf++] = btemp[0];
		buf[indexBuf++] = btemp[1];
		buf[indexBuf++] = btemp[2];
		buf[indexBuf++] = btemp[3];
		return buf;
	}
	
	/**
	 * 创建从智能中控获取或设置时间表的命令参数
	 * @param uid
	 * @param sessionId
	 * @param tableNo
	 * @param version
	 * @param operateType
	 * @param packetNum
	 * @return
	 */
	public static byte[] getReadTableCmd(String uid,int sessionId,int tableNo,int version,int operateType,int packetNum){
		// The frame is 29 bytes: the 18-byte header-plus-uid, 4 session id, 2 table number, 2
		// version, 1 operation type and 2 packet number.
		int len = 29;
		byte[] buf = StringUtil.getCmdBytes("hd", len, "rt", uid);
		int indexBuf = 18;
		byte[] btemp = Tools.itoReverseb(sessionId, 4);
		buf[indexBuf++] = btemp[0];
		buf[indexBuf++] = btemp[1];
		buf[indexBuf++] = btemp[2];
		buf[indexBuf++] = btemp[3];
		// StringUtil.intTobyte2 fills the two-byte slot at indexBuf, and the manual += 2 keeps the
		// following fields aligned.
		StringUtil.intTobyte2(buf, tableNo, indexBuf);
		indexBuf += 2;
		StringUtil.intTobyte2(buf, version, indexBuf);
		indexBuf += 2;
		buf[indexBuf++] = (byte) (operateType&0xff);
		StringUtil.intTobyte2(buf, packetNum, indexBuf);
		indexBuf += 2;
		return buf;
	}
	
	/**
	 * 创建从智能中控获取或设置时间表的命令参数
	 * @param table
	 * @param sessionId
	 * @return
	 */
	public static byte[] getReadTableCmd(Table table,int sessionId){
		int len = 29;
		// This overload has the same 29-byte layout as the one above, with uid, table number,
		// version, operation type and packet number read from the Table.
		byte[] buf = StringUtil.getCmdBytes("hd", len, "rt", table.getUid());
		int indexBuf = 18;
		byte[] btemp = Tools.itoReverseb(sessionId, 4);
		buf[indexBuf++] = btemp[0];
		buf[indexBuf++] = btemp[1];
		buf[indexBuf++] = btemp[2];
		buf[indexBuf++] = btemp[3];
		StringUtil.intTobyte2(buf, table.getTableNo(), indexBuf);
		indexBuf += 2;
		StringUtil.intTobyte2(buf, table.getTableVersion(), indexBuf);
		indexBuf += 2;
		buf[indexBuf++] = (byte) (table.getOperateType()&0xff);
		StringUtil.intTobyte2(buf, table.getPacketNo(), indexBuf);
		indexBuf += 2;
		return buf;
	}
	
	/**
	 * 创建向中控发送时间同步的命令参数
	 * @param uid
	 * @param sessionId
	 * @param phoneTime
	 * @return
	 */
	public static byte[] getClockSynchronizationCmd(String uid,int sessionId, long phoneTime){
		// The frame is 26 bytes: header, uid, session id at 18–21, then the phone time in 22–25.
		int len = 26;
		byte[] buf = new byte[len];
		
		char[] head_char = "hd".toCharArray();
		buf[0] = (byte)head_char[0];
		buf[1] = (byte)head_char[1];
		buf[2] = (byte)((byte)len>>8);
		buf[3] = (byte)len;
		
		char[] cmd_char = "cs".toCharArray();
		buf[4] = (byte)cmd_char[0];
		buf[5] = (byte)cmd_char[1];
		
		byte[] uidBytes = StringUtil.hexStringToBytes(uid);
		int indexBuf = 6;
		// Every decoded uid byte is copied, so the uid must be at most 12 bytes. Bytes 13 to 16
		// would land in 18–21, and since the session id is written afterwards at fixed offsets, it
		// overwrites them.
		for(byte b : uidBytes){
			buf[indexBuf] = b;
			indexBuf++;
		}
		
		byte[] btemp = Tools.itoReverseb(sessionId, 4);
		buf[18] = btemp[0];
		buf[19] = btemp[1];
		buf[20] = btemp[2];
		buf[21] = btemp[3];
		
		// The low 32 bits of phoneTime are written lowest byte first. For example, 0x01020304
		// becomes 04 03 02 01 at offsets 22–25, and higher bits are dropped.
		buf[22] = (byte) (phoneTime&0xff);
		buf[23] = (byte) (phoneTime>>8&0xff);
		buf[24] = (byte) (phoneTime>>16&0xff);
		buf[25] = (byte) (phoneTime>>24&0xff);
		
		return buf;
	}
	
	/**
	 * 修改中控TCP登录密码
	 * 
	 * @param uid
	 * @param oldPwd
	 * @param newPwd
	 * @param sessionId
	 * @return
	 */
	public static byte[] getModifyRemotePasswordCmd(String uid,String oldPwd,String newPwd,int sessionId){
		// The frame is 46 bytes: the 18-byte header-plus-uid, 4 session id, the old password
		// padded to 12 bytes at 22–33, and the new one at 34–45.
		byte[] buf = StringUtil.getCmdBytes("hd", 46, "mp", uid);
		int indexBuf = 18;
		byte[] btemp = Tools.itoReverseb(sessionId, 4);
		buf[indexBuf++] = btemp[0];
		buf[indexBuf++] = btemp[1];
		buf[indexBuf++] = btemp[2];
		buf[indexBuf++] = btemp[3];
		
		byte[] pwdBuf = Tools.StringToBytes(oldPwd, 12);
		for(int i=0; i<12; i++){
			buf[indexBuf+i] = pwdBuf[i];
		}
		indexBuf +=12;
		pwdBuf = Tools.StringToBytes(newPwd, 12);
		for(int i=0; i<12; i++){
			buf[indexBuf+i] = pwdBuf[i];
		}
		indexBuf +=12;
		return buf;
	}
	
	/**
	 * 获取TCP登出命令
	 * @return
	 */
	public static byte[] getTcpLogoutCmd(int sessionId){
		// The TCP logout carries no uid. Its 10 bytes are the header and the session id at 6–9.
		byte[] cs = new byte[10];
		char[] head_char = "hd".toCharArray();
		cs[0] = (byte)head_char[0];
		cs[1] = (byte)head_char[1];
		cs[2] = 0;
		cs[3] = 10;
		char[] cmd_char = "lt".toCharArray();
		cs[4] = (byte)cmd_char[0];
		cs[5] = (byte)cmd_char[1];
		byte[] btemp = Tools.itoReverseb(sessionId, 4);
		cs[6] = btemp[0];
		cs[7] = btemp[1];
		cs[8] = btemp[2];
		cs[9] = btemp[3];
		return cs;
	}
	
	/**
	 * 处理结束(UDP登出)指令
	 * @param uid
	 * @return
	 */
	public static byte[] getUdpLogoutCmd(String uid){
		// The UDP logout is the bare 18-byte header and uid, with no session id.
		return StringUtil.getCmdBytes("hd", 18, "lt", uid);
	}
	
	/**
	 * 学习或者发射红外
	 * @param uid
	 * @param type
	 * 0为学习，1为将红外库码表中的数据转为宏
	 * @return
	 */
	public static byte[] getIrLearnCmd(Context context,String uid,int type){
		// The frame is 23 bytes: header, space-padded uid, the session id at 18–21 and the type
		// byte at 22. The session id is read from WiwoGlobal using the Context, not passed in.
		int len = 23;
		byte[] isCmd = new byte[len];

		char[] head_char = "hd".toCharArray();
		isCmd[0] = (byte) head_char[0];
		isCmd[1] = (byte) head_char[1];
		isCmd[2] = 0;
		isCmd[3] = (byte) len;

		char[] cmd_char = "ls".toCharArray();
		isCmd[4] = (byte) cmd_char[0];
		isCmd[5] = (byte) cmd_char[1];

		byte buff[] = StringUtil.hexStringToBytes(uid);

		int indexBuf = 6;
		int uidLen = buff.length;
		for (int i = 0; i < 12; i++) {
			if (uidLen <= i) {
				isCmd[indexBuf++] = (byte) ' ';
				continue;
			}
			isCmd[indexBuf] = buff[i];
			indexBuf++;
		}
		
		indexBuf = 18;
		byte[] btemp = Tools.itoReverseb(WiwoGlobal.getSessionId(context), 4);
		isCmd[indexBuf++] = btemp[0];
		isCmd[indexBuf++] = btemp[1];
		isCmd[indexBuf++] = btemp[2];
		isCmd[indexBuf++] = btemp[3];
		isCmd[indexBuf++] = (byte) type;
		
		return isCmd;
	}
	
	/**
	 * 创建控制红外的指令
	 * @param infrared 红外参数对象
	 * @return
	 */
	public static byte[] getIrCtrlCmd(Context context,Infrared infrared) {
		byte[] ir = infrared.getIr();
		int irLen = ir.length;
		// Twenty-six fixed bytes (header 6, uid 12, session 4, random id 2, ir length 2) precede
		// the ir data. For example, 100 ir bytes give a 126-byte frame with the data at 26–125.
		int len = 26+irLen;
		byte[] icCmd = new byte[len];

		char[] head_char = "hd".toCharArray();
		icCmd[0] = (byte) head_char[0];
		icCmd[1] = (byte) head_char[1];
		// The length can exceed one byte here, so it is written through StringUtil.intTobyte into
		// offsets 2–3 instead of the single-byte form used for fixed frames.
		StringUtil.intTobyte(icCmd, len, 2);

		char[] cmd_char = "ic".toCharArray();
		icCmd[4] = (byte) cmd_char[0];
		icCmd[5] = (byte) cmd_char[1];

		byte buff[] = StringUtil.hexStringToBytes(infrared.getUid());
		int indexBuf = 6;
		int uidLen = buff.length;
		for (int i = 0; i < 12; i++) {
			if (uidLen <= i) {
				icCmd[indexBuf++] = (byte) ' ';
				continue;
			}
			icCmd[indexBuf] = buff[i];
			indexBuf++;
		}

		indexBuf = 18;
		
		byte[] btemp = Tools.itoReverseb(WiwoGlobal.getSessionId(context), 4);
		icCmd[indexBuf++] = btemp[0];
		icCmd[indexBuf++] = btemp[1];
		icCmd[indexBuf++] = btemp[2];
		icCmd[indexBuf++] = btemp[3];
		
		// A new random id is drawn per frame and stored in the two-byte slot at 22–23.
		StringUtil.intTobyte2(icCmd, ControlTools.getRandomId(), indexBuf);
		indexBuf += 2;
		
		irLen = ir.length;
		StringUtil.intTobyte2(icCmd, irLen, indexBuf);
		indexBuf += 2;
		
		for (int i = 0; i < irLen; i++) {
			icCmd[indexBuf + i] = ir[i];
		}
		return icCmd;
	}
	
	/**
	 * 创建控制红外的指令
	 * @param uid
	 * @param ir
	 * @return
	 */
	public static byte[] getIrCtrlCmd(Context context,String uid,byte[] ir) {
		// This overload has the same layout as the Infrared version, but takes the uid and ir
		// bytes directly. ir must not be null, because its length is read first.
		int irLen = ir.length;
		int len = 26+irLen;
		byte[] icCmd = new byte[len];

		char[] head_char = "hd".toCharArray();
		icCmd[0] = (byte) head_char[0];
		icCmd[1] = (byte) head_char[1];
		StringUtil.intTobyte(icCmd, len, 2);

		char[] cmd_char = "ic".toCharArray();
		icCmd[4] = (byte) cmd_char[0];
		icCmd[5] = (byte) cmd_char[1];

		byte buff[] = StringUtil.hexStringToBytes(uid);
		int indexBuf = 6;
		int uidLen = buff.length;
		for (int i = 0; i < 12; i++) {
			if (uidLen <= i) {
				icCmd[indexBuf++] = (byte) ' ';
				continue;
			}
			icCmd[indexBuf] = buff[i];
			indexBuf++;
		}

		indexBuf = 18;
		
		byte[] btemp = Tools.itoReverseb(WiwoGlobal.getSessionId(context), 4);
		icCmd[indexBuf++] = btemp[0];
		icCmd[indexBuf++] = btemp[1];
		icCmd[indexBuf++] = btemp[2];
		icCmd[indexBuf++] = btemp[3];
		
		StringUtil.intTobyte2(icCmd, ControlTools.getRandomId(), indexBuf);
		indexBuf += 2;
		
		StringUtil.intTobyte2(icCmd, irLen, indexBuf);
		indexBuf += 2;
		
		for (int i = 0; i < irLen; i++) {
			icCmd[indexBuf + i] = ir[i];
		}
		return icCmd;
	}
	
	/**验证红外码库的准确性
	 * @param uid 设备uid
	 * @param irLen 红外数据长度
	 * @param ir 内容
	 * @param irType
	 * @param brand
	 * @return
	 */
	public static byte[] getCheckIrCmd(Context context,String uid,int irLen,byte[] ir, int irType,String brand){
		// Forty-five fixed bytes precede the ir data: header 6, uid 12, session 4, type 1, brand
		// 20 and length 2. For example, irLen 50 gives 95 bytes.
		int len = 45+irLen;
		byte[] icCmd = new byte[len];
		
		int indexBuf = 0;
		char[] head_char = "hd".toCharArray();
		icCmd[indexBuf++] = (byte) head_char[0];
		icCmd[indexBuf++] = (byte) head_char[1];
		
		// The length goes into offsets 2–3 through StringUtil.intTobyte, and indexBuf is advanced
		// by hand to reach the command code at 4.
		StringUtil.intTobyte(icCmd, len, indexBuf);
		indexBuf +=2;
		char[] cmd_char = "ir".toCharArray();
		icCmd[indexBuf++] = (byte) cmd_char[0];
		icCmd[indexBuf++] = (byte) cmd_char[1];

		byte buff[] = StringUtil.hexStringToBytes(uid);
		int uidLen = buff.length;
		for (int i = 0; i < 12; i++) {
			if (uidLen <= i) {
				icCmd[indexBuf++] = (byte) ' ';
				continue;
			}
			icCmd[indexBuf] = buff[i];
			indexBuf++;
		}

		// The session id is fetched before indexBuf is reset to 18. The reset matches where the
		// uid loop already stops.
		byte[] btemp = Tools.itoReverseb(WiwoGlobal.getSessionId(context), 4);
		indexBuf = 18;
		icCmd[indexBuf++] = btemp[0];
		icCmd[indexBuf++] = btemp[1];
		icCmd[indexBuf++] = btemp[2];
		icCmd[indexBuf++] = btemp[3];
		
		icCmd[indexBuf++] = (byte) (irType&0xff);
		// Concatenating with "" turns a null brand into the text "null" before it is padded to 20
		// bytes at offsets 23–42.
		byte[] brandArr = Tools.StringToBytes(brand+"", 20);
		for(int i=0; i<20; i++){
			icCmd[indexBuf+i] = brandArr[i];
		}
		indexBuf+=20;
		// The irLen argument, not ir.length, sets both the length field at 43–44 and the copy
		// count, so ir must hold at least irLen bytes.
		StringUtil.intTobyte2(icCmd, irLen, indexBuf);
		indexBuf+=2;
		for(int i=0; i<irLen; i++){
			icCmd[indexBuf+i] = ir[i];
		}
		indexBuf+=irLen;
		return icCmd;
	}
	
}
