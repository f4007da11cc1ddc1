package com.zenlavex.lib.wiwo.sim;

import com.example.smartlinklib.SmartLinkManipulator;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (tests only) for a device that is not yet on the user's Wi-Fi, answering from what it is
 * sent, on the loopback address 127.0.0.2:
 * <ul>
 * <li>UDP 48899, its hotspot side: the search text "HF-A11ASSISTHREAD" is answered "ip,uid,mid"
 * with its own address; "+ok", AT+WSSSID and AT+WSKEY ("auth,encryption,key") with "+ok", keeping
 * the SSID and key; AT+WMODE=STA with "+ok", or "+ERR=-4" when the key is not the one set by
 * {@link #network} for that SSID; AT+Z (no answer) then puts it on that network.</li>
 * <li>UDP {@link SmartLinkManipulator#PORT}, the SmartLink replacement's packets (SSID and key, each
 * after a length byte): with the right key it answers "ip,mac,mid" and is on that network; with a
 * wrong key it stays silent.</li>
 * </ul>
 * On the network it is {@link #device}, added to the DeviceSim it was given: it then answers qg, qa
 * and the rest on port 10000 as that device. Texts starting with {@link #silentTo} get no answer.
 */
public class WifiSetupSim {
    public static final String MAC = "02AABBCCDDEE";
    public static final String MID = "MID1";

    /** The device once it is on the user's network: uid = MAC padded with 0x20, as the library's. */
    public final SimDevice device = new SimDevice(MAC + "202020202020", "SOC001", "newpwd");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** What the hotspot side received, one text per packet. */
    public final List<String> received = new ArrayList<String>();
    /** A command the hotspot side leaves unanswered (null: none). */
    public volatile String silentTo;
    private final Map<String, String> mNetworks = new HashMap<String, String>();
    private final DeviceSim mDeviceSim;
    private final DatagramSocket mApSocket;
    private final DatagramSocket mSmartLinkSocket;
    private String mSsid;
    private String mKey;
    private boolean mStationOk;

    public WifiSetupSim(DeviceSim deviceSim) throws IOException {
        mDeviceSim = deviceSim;
        mApSocket = bind(48899);
        mSmartLinkSocket = bind(SmartLinkManipulator.PORT);
        serve(mApSocket);
        serve(mSmartLinkSocket);
    }

    /** The user's network as this run sets it: SSID and its key. */
    public WifiSetupSim network(String ssid, String key) {
        mNetworks.put(ssid, key);
        return this;
    }

    public synchronized int count(String prefix) {
        int n = 0;
        for (String text : received) {
            if (text.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    public void close() {
        mApSocket.close();
        mSmartLinkSocket.close();
    }

    private static DatagramSocket bind(int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(DeviceSim.HOST), port));
        return socket;
    }

    private void serve(final DatagramSocket socket) {
        new Thread() {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        socket.receive(packet);
                        String reply = socket == mApSocket
                                ? onAp(new String(buf, 0, packet.getLength(), UTF8))
                                : onSmartLink(buf, packet.getLength());
                        if (reply != null) {
                            byte[] data = reply.getBytes(UTF8);
                            socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                        }
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }.start();
    }

    private synchronized String onAp(String text) {
        received.add(text);
        if (silentTo != null && text.startsWith(silentTo)) {
            return null;
        }
        String value = text.substring(text.indexOf('=') + 1).replaceAll("[\r\n]+$", "");
        if (text.equals("HF-A11ASSISTHREAD")) {
            return DeviceSim.HOST + "," + MAC + "," + MID;
        } else if (text.startsWith("AT+WSSSID=")) {
            mSsid = value;
        } else if (text.startsWith("AT+WSKEY=")) {
            String[] arr = value.split(",", 3);
            mKey = arr.length == 3 ? arr[2] : "";
        } else if (text.startsWith("AT+WMODE=STA")) {
            mStationOk = mKey != null && mKey.equals(mNetworks.get(mSsid));
            return mStationOk ? "+ok" : "+ERR=-4";
        } else if (text.startsWith("AT+Z")) {
            if (mStationOk) {
                join();
            }
            return null;
        } else if (!text.equals("+ok")) {
            return "+ERR=-1";
        }
        return "+ok";
    }

    private synchronized String onSmartLink(byte[] buf, int len) {
        if (len < 2 || len != 2 + (buf[0] & 0xFF) + (buf[1] & 0xFF)) {
            return null;
        }
        String ssid = new String(buf, 2, buf[0] & 0xFF, UTF8);
        String key = new String(buf, 2 + (buf[0] & 0xFF), buf[1] & 0xFF, UTF8);
        if (!key.equals(mNetworks.get(ssid))) {
            return null;
        }
        join();
        return DeviceSim.HOST + "," + MAC + "," + MID;
    }

    private void join() {
        if (!mDeviceSim.devices.contains(device)) {
            mDeviceSim.devices.add(device);
        }
    }
}
