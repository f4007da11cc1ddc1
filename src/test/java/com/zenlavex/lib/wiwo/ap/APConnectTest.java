package com.zenlavex.lib.wiwo.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zenlavex.lib.wiwo.WiwoTestHost;
import com.zenlavex.lib.wiwo.sim.WifiSetupSim;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** Job 23: Wi-Fi setup through the device's hotspot, against the stand-in's hotspot side. */
@RunWith(RobolectricTestRunner.class)
public class APConnectTest {
    @Rule
    public WiwoTestHost host = new WiwoTestHost();
    private WifiManager wifi;
    private WifiSetupSim device;
    private int homeId;
    private APConnect connect;
    private final AtomicReference<String> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        WiwoTestHost.setStatic(ApWifiHelper.class, "sApWifiHelper", null);
        wifi = (WifiManager) host.context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"HomeNet\"";
        homeId = wifi.addNetwork(home);
        join("HomeNet", homeId);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("WiWo-0001", "02:00:00:00:00:01", "[ESS]", -40, 2412),
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
        host.context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        device = new WifiSetupSim(host.sim).network("HomeNet", "secret");
        connect = new APConnect(host.context) {
            public void onScanAP() {}

            public boolean onNotFoundAP() {
                return false;
            }

            public void onStartConnectAP(String ssid) {}

            public void onConnectedAP(String ssid) {}

            public void onStartConfig() {}

            public void onConfigSuccess(String uid) {
                result.set("success " + uid);
            }

            public void onConfigTimeout() {
                result.set("timeout");
            }

            public void onConfigError(int errorCode) {
                result.set("error " + errorCode);
            }
        };
        Thread.sleep(300); // the receiver binds 48899
    }

    @After
    public void tearDown() {
        connect.exit();
        device.close();
    }

    /** The phone is on the network: its WifiInfo, WIFI active, the loopback DhcpInfo again. */
    private void join(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifi).setConnectionInfo(info);
        host.setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    /** Waits for the library's join of a network, then joins it and reports the change. */
    private void joinWhenEnabled(String ssid, boolean homeNet) throws InterruptedException {
        assertTrue(host.waitFor(() -> homeNet ? shadowOf(wifi).getLastEnabledNetwork().first == homeId
                : wifi.getConnectionInfo().getSSID().contains("WiWo"), 10000)); // after its reconnect()
        join(ssid, shadowOf(wifi).getLastEnabledNetwork().first);
        host.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the receiver's debounce
    }

    /** Scan, join the hotspot, configure it, rejoin the user's Wi-Fi, check with qg. */
    @Test
    public void startConnectConfiguresTheDeviceAndRejoins() throws Exception {
        connect.startConnect("HomeNet", "secret");
        joinWhenEnabled("WiWo-0001", false);
        assertTrue(host.waitFor(() -> device.count("AT+Z") == 3, 10000));
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // then the user's Wi-Fi
        joinWhenEnabled("HomeNet", true);
        assertTrue(host.waitFor(() -> result.get() != null, 10000));
        assertEquals("success " + WiwoTestHost.uid(device.device), result.get());
        assertEquals(Arrays.asList("HF-A11ASSISTHREAD", "+ok", "AT+WSSSID=HomeNet\r\n",
                "AT+WSKEY=WPA2PSK,AES,secret\r\n", "AT+WMODE=STA\r\n"), device.received.subList(0, 5));
        assertEquals(1, device.device.count("qg"));
    }

    @Test
    public void aWrongKeyGivesError6() throws Exception {
        connect.startConnect("HomeNet", "wrong");
        joinWhenEnabled("WiWo-0001", false);
        assertTrue(host.waitFor(() -> result.get() != null, 10000));
        assertEquals("error 6", result.get());
        assertEquals(0, device.count("AT+Z"));
    }
}
