package com.zenlavex.lib.wiwo.core;

import com.zenlavex.lib.wiwo.util.StringUtil;
import com.zenlavex.lib.wiwo.util.Tools;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class BaseReq  implements Serializable{
	private static final long serialVersionUID = 226954316084507004L;
	private String head = "hd";
	private int len;
	private String cmd;
	private String uid;
	private int sessionId;
	private final int defaultLen = 22;
	
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public int getLen() {
		return len;
	}
	public void setLen(int len) {
		this.len = len;
	}
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public int getSessionId() {
		return sessionId;
	}
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}
	
	public int getDefaultLen() {
		return defaultLen;
	}
	
	/**
	 * Builds only the fixed header; callers append their payload and set len to the whole packet
	 * size first.
	 */
	public byte[] getReq() {
		// The buffer is sized to the 22-byte default header, so head, the 2-byte len, cmd and the
		// bytes from uid must add up to 18 or fewer before the 4 session id bytes; anything longer
		// overflows the buffer.
		ByteBuffer buf = ByteBuffer.allocate(this.defaultLen);
		buf.put(head.getBytes());
		buf.put(Tools.itob(len, 2));
		buf.put(cmd.getBytes());
		buf.put(StringUtil.hexStringToBytes(uid));
		buf.put(Tools.itoReverseb(sessionId, 4));
		buf.flip();
		byte[] res = new byte[this.defaultLen];
		buf.get(res);
		return res;
	}
	@Override
	public String toString() {
		return new StringBuilder("BaseReq [head=").append(head).append(", len=")
				.append(len).append(", cmd=").append(cmd).append(", uid=")
				.append(uid).append(", sessionId=").append(sessionId)
				.append(", defaultLen=").append(defaultLen).append("]")
				.toString();
	}
	
}
