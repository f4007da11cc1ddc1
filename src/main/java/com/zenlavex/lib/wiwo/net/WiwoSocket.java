/*
 * Sends UDP packets on a channel supplied through setSocketChannel, either to one device or to the
 * subnet broadcast address. mSend takes the destination from the IP recorded for the uid, or from
 * the server host when the cached model for that uid is TCP, and every send goes to
 * Constant.SOCKET_PORT. Return codes: 0 sent, -1 no channel or I/O failure, -2 bad arguments, -3
 * no known address.
 */
package com.zenlavex.lib.wiwo.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.zenlavex.lib.wiwo.constant.Constant;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.DatagramChannel;

public class WiwoSocket {
	
	
	private static final String TAG = WiwoSocket.class.getSimpleName();
	/**
	 * Sends need a channel set through setSocketChannel; without one they return -1.
	 */
	private static DatagramChannel mReceiveChannel = null;
	public static void setSocketChannel(DatagramChannel channel) {
		WiwoSocket.mReceiveChannel = channel;
	}

	private static void initSocket(){
		if(mReceiveChannel != null) return;
		
	}
	
	public static int mSend(Context context, byte[] out, String uid){
		if(mReceiveChannel == null)
		{
			initSocket();
		}
		
		if(out == null || uid == null || uid.length() <=0){
			LibLog.e(TAG, "mSend()-out["+out+"],uid["+uid+"]");
			return -2;
		}
		
		String ip = WiwoGlobal.ipsMap.get(uid);
		int model = SocketModelCahce.getModel(context,uid);
		// 模式2时通过服务器转发
        if(model == SocketModelCahce.TCP){
            ip = Constant.TCP_HOST;
        }
		
		// Reached when no address has been recorded for the uid and it is not in TCP mode.
		if(ip == null || ip.length() <=0){
			LibLog.e(TAG, "mSend()-uid["+uid+"],ip["+ip+"]" );
			return -3;
		}
		
		return  udpSend(out, ip);
	}
	
	public static int mSendBroadcast(WifiManager mWiFi, byte[] out, String uid){
		if(mReceiveChannel == null)
		{
			initSocket();
		}
		try {
			if (mReceiveChannel != null) {
				// 具体分发给哪个设备执行
				String udpHost = "255.255.255.255";
				try{
					InetAddress ddr = getBroadcastAddress(mWiFi);
					udpHost = ddr.getHostAddress();
				}catch(Exception e){
					e.printStackTrace();
				}

				int udpPort = Constant.SOCKET_PORT;

				SocketAddress sAddress = new InetSocketAddress(udpHost, udpPort);
				
				mReceiveChannel.send(ByteBuffer.wrap(out), sAddress);
				LibLog.i(TAG, "udpSend()-" + StringUtil.bytes2HexString(out) + ",udpHost=" + udpHost.trim()
						+ ",udpPort=" + udpPort);

				return 0;
			} else {
				LibLog.e(TAG, "mSendBroadcast()-receiveChannel为空");
			}

		} catch (ClosedChannelException e) {
			e.printStackTrace();
			
			if(mReceiveChannel != null)
			{
				try {
					mReceiveChannel.close();
					mReceiveChannel.disconnect();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
			    // Once a closed channel is dropped here, later sends return -1 until a new channel
			    // is set.
			    mReceiveChannel = null;
			}
			initSocket();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return -1;
	}
	
	private static int udpSend(byte[] out, final String ip){
		try {
			if(mReceiveChannel != null){
				// 具体分发给哪个设备执行
				String udpHost = ip;
				
				int udpPort = Constant.SOCKET_PORT;
				
				SocketAddress sAddress = new InetSocketAddress(udpHost, udpPort);
				
				mReceiveChannel.send(ByteBuffer.wrap(out), sAddress);
				LibLog.i(TAG, "udpSend()-" + StringUtil.bytes2HexString(out) + ",udpHost=" + udpHost.trim()
						+ ",udpPort=" + udpPort);

				return 0;
			}else{
				LibLog.e(TAG, "udpSend()-receiveChannel为空，重新获取");
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	private static InetAddress getBroadcastAddress(WifiManager mWiFi) throws IOException {
        DhcpInfo dhcp = mWiFi.getDhcpInfo();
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
