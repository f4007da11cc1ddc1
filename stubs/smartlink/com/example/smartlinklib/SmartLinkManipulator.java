package com.example.smartlinklib;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

/**
 * Replaces the outside SmartLink library (com.example.smartlinklib), which no registry serves, with
 * the members model/SmartConfig calls. Its protocol is its own:
 * <ul>
 * <li>Request: UDP from an ephemeral port to port {@link #PORT} of the broadcast address computed
 * from WifiManager's DhcpInfo ((ipAddress &amp; netmask) | ~netmask, first octet in the low byte).
 * Payload: one byte SSID length, one byte password length, the SSID, the password (UTF-8; a null
 * password is empty). Sent again every {@link #INTERVAL} ms. With no DhcpInfo nothing is sent.</li>
 * <li>Answer: a module that took the credentials replies to the sender's address and port with the
 * text "ip,mac,mid" (its address, its MAC as 12 hex digits, its module id).</li>
 * <li>The first answer gives onConnect(ModuleInfo) and then onConnectOk(). No answer within the
 * system property "smartlink.timeout" (ms, default 60000) gives one onConnectTimeOut().
 * After StopConnection no callback follows; it may be called from inside a callback.</li>
 * </ul>
 */
public class SmartLinkManipulator {
    public static final int PORT = 48890;
    private static final int INTERVAL = 500;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static SmartLinkManipulator sInstance;

    private WifiManager mWifiManager;
    private String mSsid;
    private String mPassword;
    private volatile Worker mWorker;

    public interface ConnectCallBack {
        void onConnectTimeOut();

        void onConnect(ModuleInfo moduleInfo);

        void onConnectOk();
    }

    public static synchronized SmartLinkManipulator getInstence(Context context) {
        if (sInstance == null) {
            sInstance = new SmartLinkManipulator();
        }
        sInstance.mWifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return sInstance;
    }

    public void setConnection(String ssid, String password) {
        mSsid = ssid;
        mPassword = password == null ? "" : password;
    }

    public synchronized void Startconnection(ConnectCallBack callBack) {
        StopConnection();
        mWorker = new Worker(callBack, encode(mSsid, mPassword));
        mWorker.start();
    }

    public synchronized void StopConnection() {
        if (mWorker != null) {
            mWorker.finish();
        }
    }

    private static byte[] encode(String ssid, String password) {
        byte[] s = ssid.getBytes(UTF8);
        byte[] p = password.getBytes(UTF8);
        byte[] data = new byte[2 + s.length + p.length];
        data[0] = (byte) s.length;
        data[1] = (byte) p.length;
        System.arraycopy(s, 0, data, 2, s.length);
        System.arraycopy(p, 0, data, 2 + s.length, p.length);
        return data;
    }

    private InetAddress broadcastAddress() throws IOException {
        DhcpInfo dhcp = mWifiManager.getDhcpInfo();
        if (dhcp == null) {
            throw new IOException("no DhcpInfo: nothing is sent");
        }
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }

    private class Worker extends Thread {
        private final ConnectCallBack mCallBack;
        private final byte[] mData;
        private final DatagramSocket mSocket;

        Worker(ConnectCallBack callBack, byte[] data) {
            mCallBack = callBack;
            mData = data;
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket();
                socket.setBroadcast(true);
                socket.setSoTimeout(INTERVAL);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSocket = socket;
        }

        private boolean running() {
            return mWorker == this;
        }

        /** Ends this run; false when it had already ended. */
        private boolean finish() {
            synchronized (SmartLinkManipulator.this) {
                if (!running()) {
                    return false;
                }
                mWorker = null;
            }
            if (mSocket != null) {
                mSocket.close();
            }
            return true;
        }

        @Override
        public void run() {
            long end = System.currentTimeMillis() + Long.getLong("smartlink.timeout", 60000);
            byte[] buf = new byte[256];
            while (mSocket != null && running() && System.currentTimeMillis() < end) {
                try {
                    mSocket.send(new DatagramPacket(mData, mData.length, broadcastAddress(), PORT));
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    mSocket.receive(packet);
                    String[] arr = new String(buf, 0, packet.getLength(), UTF8).trim().split(",");
                    if (arr.length == 3 && running()) {
                        mCallBack.onConnect(new ModuleInfo(arr[1], arr[0], arr[2]));
                        if (running()) {
                            mCallBack.onConnectOk();
                        }
                        finish();
                        return;
                    }
                } catch (SocketTimeoutException e) {
                    // nothing this round: send again
                } catch (Exception e) {
                    if (running()) {
                        e.printStackTrace();
                        try {
                            sleep(INTERVAL);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
            if (finish()) {
                mCallBack.onConnectTimeOut();
            }
        }
    }
}
