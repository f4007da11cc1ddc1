package com.zenlavex.lib.wiwo.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.zenlavex.lib.wiwo.ap.net.APSocketReceiver;
import com.zenlavex.lib.wiwo.sim.WifiSetupSim;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** Wi-Fi setup through the device's hotspot, against the stand-in's hotspot side. */
@RunWith(RobolectricTestRunner.class)
public class APConnectTest {
    /**
     * Each test gets a fresh host, so its simulated devices and context start anew.
     */
    @Rule
    public WiwoTestHost host = new WiwoTestHost();
    private WifiManager wifi;
    private WifiSetupSim device;
    private int homeId;
    private APConnect connect;
    private final AtomicReference<String> result = new AtomicReference<>();
    private final AtomicInteger scans = new AtomicInteger();
    private final AtomicInteger notFound = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // Clears the static helper so no instance kept from an earlier test, built on another
        // context, carries over.
        WiwoTestHost.setStatic(ApWifiHelper.class, "sApWifiHelper", null);
        wifi = (WifiManager) host.context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        // WifiConfiguration expects a quoted SSID; the WifiInfo set in join() takes it bare.
        home.SSID = "\"HomeNet\"";
        homeId = wifi.addNetwork(home);
        // The phone starts on the home network, which the library must rejoin after configuring.
        join("HomeNet", homeId);
        // The hotspot is open ([ESS] only) and the strongest; the home network is WPA2.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("WiWo-0001", "02:00:00:00:00:01", "[ESS]", -40, 2412),
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
        // Sticky, so a receiver registered later still gets the current connectivity state.
        host.context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        device = new WifiSetupSim(host.sim).network("HomeNet", "secret");
        // Each result callback overwrites the last, so tests read only the final outcome.
        connect = new APConnect(host.context) {
            public void onScanAP() {
                scans.incrementAndGet();
            }

            public boolean onNotFoundAP() {
                notFound.incrementAndGet();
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
        // exit() ends the receiver thread (see exitEndsTheReceiverThread), so none outlives the
        // test.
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
        // For the home network, waits on the last enabled id; for the hotspot, on the connection's
        // SSID.
        assertTrue(host.waitFor(() -> homeNet ? shadowOf(wifi).getLastEnabledNetwork().first == homeId
                : wifi.getConnectionInfo().getSSID().contains("WiWo"), 10000)); // after its reconnect()
        // Joins with the id the library enabled, so its WifiInfo matches what was asked for.
        join(ssid, shadowOf(wifi).getLastEnabledNetwork().first);
        host.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the receiver's debounce
    }

    /** Starts the setup, joins the hotspot and waits until the configured module resets and the rejoin starts. */
    private void configureUntilRejoin() throws InterruptedException {
        connect.startConnect("HomeNet", "secret");
        joinWhenEnabled("WiWo-0001", false);
        // Waits for the third AT+Z; the sleep then lets the library's threads act on it before the
        // looper is idled.
        assertTrue(host.waitFor(() -> device.count("AT+Z") == 3, 10000));
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the rejoin starts
    }

    /** Scan, join the hotspot, configure it, rejoin the user's Wi-Fi, check with qg. */
    @Test
    public void startConnectConfiguresTheDeviceAndRejoins() throws Exception {
        configureUntilRejoin();
        joinWhenEnabled("HomeNet", true);
        assertTrue(host.waitFor(() -> result.get() != null, 10000));
        assertEquals("success " + WiwoTestHost.uid(device.device), result.get());
        // Only the first five lines are fixed: handshake, "+ok", SSID, WPA2/AES key, then station
        // mode.
        assertEquals(Arrays.asList("HF-A11ASSISTHREAD", "+ok", "AT+WSSSID=HomeNet\r\n",
                "AT+WSKEY=WPA2PSK,AES,secret\r\n", "AT+WMODE=STA\r\n"), device.received.subList(0, 5));
        // Exactly one qg reaches the configured device after the rejoin.
        assertEquals(1, device.device.count("qg"));
    }

    @Test
    public void aWrongKeyGivesError6() throws Exception {
        connect.startConnect("HomeNet", "wrong");
        joinWhenEnabled("WiWo-0001", false);
        assertTrue(host.waitFor(() -> result.get() != null, 10000));
        // A wrong key stops the setup before any AT+Z, so the module is never reset.
        assertEquals("error 6", result.get());
        assertEquals(0, device.count("AT+Z"));
    }

    /** A module silent to AT+WMODE=STA ends in onConfigTimeout, not a hang. */
    @Test
    public void noReplyToStationModeIsATimeout() throws Exception {
        // The module ignores every command starting with AT+WMODE.
        device.silentTo = "AT+WMODE";
        connect.startConnect("HomeNet", "secret");
        joinWhenEnabled("WiWo-0001", false);
        assertTrue(host.waitFor(() -> result.get() != null, 10000));
        assertEquals("timeout", result.get());
        assertTrue(device.count("AT+WMODE") > 0);
    }

    /** Cancelled while the phone rejoins the user's Wi-Fi: no result after it. */
    @Test
    public void cancelWhileRejoiningReportsNothing() throws Exception {
        configureUntilRejoin();
        connect.cancel();
        joinWhenEnabled("HomeNet", true);
        host.idleFor(3000);
        assertNull(result.get());
    }

    /** Starts with only the user's network in sight and waits for the first scan. */
    private void hotspotOutOfSight() throws InterruptedException {
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
        connect.startConnect("HomeNet", "secret");
        // Waits for onScanAP so the scan loop is running before the network changes.
        assertTrue(host.waitFor(() -> scans.get() > 0, 5000));
    }

    /** The hotspot joined by a network change: the scan joins it no more and reports no timeout. */
    @Test
    public void aHotspotJoinedMeanwhileEndsTheScan() throws Exception {
        hotspotOutOfSight();
        // Any id but homeId; getLastEnabledNetwork stays null unless the library enables one
        // itself.
        join("WiWo-0001", homeId + 1);
        host.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // onConnectedAP
        // A scan still running would now find the hotspot and enable it, which the null check
        // below rules out.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("WiWo-0001", "02:00:00:00:00:01", "[ESS]", -40, 2412)));
        Thread.sleep(3500); // the scan's next round
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // past the 6 s scan timeout
        assertNull(shadowOf(wifi).getLastEnabledNetwork());
        assertEquals(0, notFound.get());
    }

    /** A cancel drops the pending scan timeout. */
    @Test
    public void cancelDropsThePendingScanTimeout() throws Exception {
        hotspotOutOfSight();
        connect.cancel();
        // Seven seconds passes the 6 s scan timeout, so a timeout left pending would have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(0, notFound.get());
    }

    /** exit() alone ends the receiver thread blocked in its select. */
    @Test
    public void exitEndsTheReceiverThread() throws Exception {
        // A receiver of its own, apart from APConnect, so only exit() can stop it.
        APSocketReceiver receiver = new APSocketReceiver(host.context);
        receiver.start();
        Thread.sleep(300); // in its select
        receiver.exit();
        // Bounded join: a thread still blocked fails the assert instead of hanging the test.
        receiver.join(3000);
        assertFalse(receiver.isAlive());
    }
}
