/*
 * Holds one process-wide non-blocking UDP channel bound to Constant.AP_UDP_PORT and sends
 * datagrams through it, either to a given host or to the wifi subnet's broadcast address.
 * initSocket() creates the channel lazily. APSocketReceiver reads replies from the same channel,
 * so sends and receives share one local port. Both send paths return 0 on success and -1 when
 * there is no channel or the send throws; mSend() returns -2 for null data.
 */
package com.zenlavex.lib.wiwo.ap.net;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.zenlavex.lib.wiwo.constant.Constant;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/**
 * Description:UDP
 */
public class APSocket {
	private static final String TAG = APSocket.class.getSimpleName();

	/**
	 * Shared with APSocketReceiver through getSocketChannel(). Once it is closed there, the next
	 * initSocket() opens a fresh one.
	 */
	private static DatagramChannel sReceiveChannel = null;

	public static void setSocketChannel(DatagramChannel socket) {
		APSocket.sReceiveChannel = socket;
	}

	public static DatagramChannel getSocketChannel() {
		return sReceiveChannel;
	}

	/**
	 * An open channel is kept as it is; only a closed one is disconnected, closed and replaced.
	 * Reuse-address is set before bind so the port can be bound again while an earlier socket on
	 * it lingers.
	 */
	public static void initSocket() {
		if (sReceiveChannel != null) {
			if (sReceiveChannel.isConnected() || sReceiveChannel.isOpen()) {
				return;
			}

			try {
				sReceiveChannel.disconnect();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				sReceiveChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			sReceiveChannel = DatagramChannel.open();
			sReceiveChannel.configureBlocking(false);

			DatagramSocket datagramSocket = sReceiveChannel.socket();
			if (datagramSocket != null) {
				datagramSocket.setReuseAddress(true);
				datagramSocket.setBroadcast(true);

				datagramSocket.bind(new InetSocketAddress(Constant.AP_UDP_PORT));
			}
		} catch (SocketException e) {
			// On a socket error the same socket is configured and bound again; a second failure is
			// only logged.
			e.printStackTrace();
			DatagramSocket datagramSocket = sReceiveChannel.socket();
			try {
				datagramSocket.disconnect();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				datagramSocket.setReuseAddress(true);
				datagramSocket.setBroadcast(true);

				datagramSocket.bind(new InetSocketAddress(Constant.AP_UDP_PORT));
			} catch (SocketException e1) {
				e1.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static int mSend(String ipString, byte[] sendData) {
	    LibLog.e(TAG, "mSend()-sendData:" + (sendData == null ? null : new String(sendData)));
		if (sReceiveChannel == null) {
			initSocket();
		}
		if (sendData == null) {
			LibLog.e(TAG, "mSend()-mOut[" + sendData + "]");
			return -2;
		} else {
			return udpSend(ipString, sendData);
		}
	}

	public static int mSendBroadcast(WifiManager mWifi, byte[] data) {
	    initSocket();
		try {
			if (sReceiveChannel != null) {
				String hostIp = "255.255.255.255";
				try {
					InetAddress broadcastAddress = getBroadcastAddress(mWifi);
					hostIp = broadcastAddress.getHostAddress();
				} catch (Exception e) {
					e.printStackTrace();
				}
				SocketAddress s = new InetSocketAddress(hostIp, Constant.AP_UDP_PORT);
				sReceiveChannel.send(ByteBuffer.wrap(data), s);
				LibLog.i(TAG, "mSendBroadcast()-data:" + new String(data));
			} else {
				LibLog.e(TAG, "mSendBroadcast()-sReceiveChannel is null");
				return -1;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	private static int udpSend(String ipString, byte[] data) {
		try {
			if (sReceiveChannel != null) {
				SocketAddress s = new InetSocketAddress(ipString, Constant.AP_UDP_PORT);
				sReceiveChannel.send(ByteBuffer.wrap(data), s);
			} else {
				LibLog.e(TAG, "udpSend()-sReceiveChannel is null");
				return -1;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	// 根据dhcp信息计算广播地址
	private static InetAddress getBroadcastAddress(WifiManager mWifi)
			throws IOException {
		DhcpInfo dhcp = mWifi.getDhcpInfo();
		// A null return makes the caller's getHostAddress() throw, which falls back to
		// 255.255.255.255.
		if (dhcp == null) {
			LibLog.e(TAG, "Could not get dhcp info");
			return null;
		}

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++) {
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		}
		return InetAddress.getByAddress(quads);
	}
}
