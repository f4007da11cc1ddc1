package com.zenlavex.lib.wiwo.net;

// socket 类型
public enum SocketType {
	/**
	 * Two transport kinds; their order fixes each constant's ordinal.
	 */
	UDP,
	TCP
}
