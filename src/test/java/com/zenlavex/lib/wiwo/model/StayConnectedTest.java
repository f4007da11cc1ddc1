/*
 * Covers the paths that keep devices connected. These include Login over Wi-Fi and over mobile
 * through a ServerSim, the heartbeat receiver, connectivity broadcasts, and the exit broadcast to
 * WiwoService. They also include a raw WiwoControl command, a Reconnect that joins one already
 * running, and an RtControl read answered as not logged in. setUp takes the shared DeviceSim,
 * starts a ServerSim on it and stores the devices, expecting both storeDevices values to be 0;
 * tearDown closes the server. Each test triggers one path, then counts the commands each SimDevice
 * received and reads the DAOs or WiwoGlobal.
 */
package com.zenlavex.lib.wiwo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.zenlavex.lib.wiwo.WiwoTestHost;
import com.zenlavex.lib.wiwo.control.HbsControl;
import com.zenlavex.lib.wiwo.control.RtControl;
import com.zenlavex.lib.wiwo.control.WiwoControl;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.core.WiwoService;
import com.zenlavex.lib.wiwo.dao.TimingDao;
import com.zenlavex.lib.wiwo.dao.VersionDao;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.sim.DeviceSim;
import com.zenlavex.lib.wiwo.sim.ServerSim;
import com.zenlavex.lib.wiwo.sim.SimDevice;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Login and reconnect, heartbeat, network change, exit, raw commands. */
@RunWith(RobolectricTestRunner.class)
public class StayConnectedTest {
    @Rule
    public final WiwoTestHost host = new WiwoTestHost();
    private DeviceSim sim;
    private ServerSim server;
    private String socket;
    /**
     * Login result per uid, filled by onLoginResult.
     */
    private final Map<String, Integer> results = new ConcurrentHashMap<>();
    /**
     * One entry per onLoginFinish, holding the results as they stood at that moment.
     */
    private final List<String> finished = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        sim = host.sim;
        server = new ServerSim(sim);
        socket = WiwoTestHost.uid(sim.socket);
        // Both devices must be stored with value 0 before any test runs.
        assertEquals(Arrays.asList(0, 0), Arrays.asList(host.storeDevices().values().toArray()));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private void await(BooleanSupplier done, long ms) throws InterruptedException {
        assertTrue("timed out", host.waitFor(done, ms));
    }

    private void login() throws InterruptedException {
        Login login = new Login(host.context);
        login.setLoginDataListener(new Login.LoginListener() {
            @Override
            public void onLoginResult(String uid, int result) {
                results.put(uid, result);
            }

            @Override
            public void onLoginFinish() {
                finished.add(String.valueOf(results));
            }
        });
        login.login();
        // Waits only for onLoginFinish; the per-uid results are read afterwards.
        await(() -> !finished.isEmpty(), 10000);
    }

    @Test
    public void loginOnWifiReconnectsAndSyncsEachStoredDevice() throws Exception {
        // rt count before login, used as a baseline.
        int rt = sim.socket.count("rt") + sim.hub.count("rt");
        login();
        // The idle lets a second onLoginFinish show up if one were sent.
        host.idleFor(500);
        assertEquals(1, finished.size());
        for (SimDevice d : sim.devices) {
            String uid = WiwoTestHost.uid(d);
            assertEquals(Integer.valueOf(0), results.get(uid));
            // Each device got one qg and one cl during login.
            assertEquals(Arrays.asList(1, 1), Arrays.asList(d.count("qg"), d.count("cl")));
            // only the table that was read takes its new version
            assertEquals(d.versions[3], new VersionDao(host.context).queryVersion(uid, 3).getTableVersion());
            assertEquals(0, new VersionDao(host.context).queryVersion(uid, 2).getTableVersion());
        }
        // Together the two devices received at least four more rt than the baseline.
        assertTrue(sim.socket.count("rt") + sim.hub.count("rt") >= rt + 4);
    }

    @Test
    public void loginOnMobileGoesThroughTheServer() throws Exception {
        host.setNetwork(ConnectivityManager.TYPE_MOBILE);
        int rt = sim.socket.count("rt");
        login();
        assertEquals(Integer.valueOf(0), results.get(socket));
        // The session id that the server gave to the socket.
        int session = server.sessions.get(sim.socket);
        // Login stores that session id globally.
        assertEquals(session, WiwoGlobal.getSessionId(host.context));
        assertEquals(0, sim.socket.count("qg") + sim.socket.count("cl")); // cl went to the server
        // rt commands still reach the device itself.
        assertTrue(sim.socket.count("rt") > rt);
        // The last rt carries the session id as a 4-byte little-endian value at offset 18.
        assertEquals(session, DeviceSim.readLe(sim.socket.lastRequest("rt"), 18, 4));
    }

    @Test
    public void heartbeatReconnectsASilentDevice() throws Exception {
        // The hub ignores heartbeats, while the socket still answers them.
        sim.hub.silent.add("hb");
        HbsControl hbs = new HbsControl(host.context);
        // The receiver is registered for the hb broadcast action before start so that heartbeat
        // ticks reach it.
        BroadcastUtil.recBroadcast(hbs.new HeartbeatReceiver(), host.context, BroadcastUtil.getAction(null, "hb"));
        hbs.start();
        await(() -> sim.hub.count("qg") > 0, 6000);
        // One heartbeat to the socket; three unanswered ones to the hub before its qg; no
        // reconnect for the socket.
        assertEquals(Arrays.asList(1, 3, 0), Arrays.asList(sim.socket.count("hb"), sim.hub.count("hb"), sim.socket.count("qg")));
    }

    @Test
    public void networkChangeReconnectsEveryStoredDevice() throws Exception {
        // Robolectric keeps no sticky connectivity broadcast, so the first change plays the one a
        // phone delivers on registering, which the receiver skips.
        host.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idleFor(3000);
        // The first broadcast starts no reconnect.
        assertEquals(0, sim.socket.count("qg") + sim.hub.count("qg"));
        // The second broadcast reconnects every stored device.
        host.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> sim.socket.count("cl") > 0 && sim.hub.count("cl") > 0, 6000);
        // One qg per device.
        assertEquals(Arrays.asList(1, 1), Arrays.asList(sim.socket.count("qg"), sim.hub.count("qg")));
    }

    @Test
    public void exitSendsALogoutPerDeviceAndStopsTheService() throws Exception {
        List<Integer> exits = new CopyOnWriteArrayList<>();
        System.setSecurityManager(new SecurityManager() { // AppTool.exitApp ends in System.exit
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit trapped");
            }
        });
        try {
            Intent exit = new Intent(WiwoService.ME);
            exit.putExtra("flag", WiwoService.EXIT_APP_FLAG);
            BroadcastUtil.sendBroadcast(host.context, exit);
            await(() -> !exits.isEmpty(), 5000);
        } finally {
            // Cleared in finally so that a failed wait still restores normal exits.
            System.setSecurityManager(null);
        }
        host.waitFor(() -> sim.socket.count("lt") + sim.hub.count("lt") >= 2, 2000); // the stand-in may read them after the exit
        // Exactly one lt per device.
        assertEquals(Arrays.asList(1, 1), Arrays.asList(sim.socket.count("lt"), sim.hub.count("lt")));
        // Robolectric's shadow records that WiwoService was stopped.
        assertEquals(WiwoService.class.getName(),
                shadowOf(host.context).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void rawCommandReportsTheAnswerOrATimeoutAfterOneReconnect() throws Exception {
        List<Object> got = new CopyOnWriteArrayList<>();
        WiwoControl control = new WiwoControl() {
            @Override
            public void onSuccess(String uid, byte[] receData) {
                // Calling super keeps WiwoControl's own handling before the test records anything.
                super.onSuccess(uid, receData);
                // Records the byte at offset 22 of the reply; 0 is expected for this command.
                got.add(receData[22]);
            }

            @Override
            public void onFailure(String uid, int errorCode) {
                super.onFailure(uid, errorCode);
                got.add(errorCode);
            }
        };
        // The command sets the socket's onOff to 1, as checked below.
        control.control(host.context, socket, CmdManage.getSocketCtrlCmd(socket, 1, 0), false);
        await(() -> !got.isEmpty(), 5000);
        assertEquals(Arrays.asList((byte) 0), got);
        assertEquals(1, sim.socket.onOff);

        got.clear();
        // The socket now ignores dc, so the next command can only fail.
        sim.socket.silent.add("dc");
        control.control(host.context, socket, CmdManage.getSocketCtrlCmd(socket, 0, 0), false);
        await(() -> !got.isEmpty(), 15000);
        // The failure is error 10, and the single qg shows that only one reconnect was attempted.
        assertEquals(Arrays.asList(10), got);
        assertEquals(1, sim.socket.count("qg"));
    }

    @Test
    public void aReconnectJoiningARunningOneGetsItsResult() throws Exception {
        Map<String, Integer> got = new ConcurrentHashMap<>();
        new Reconnect() {
            @Override
            public void onReconnectResult(String uid, int result) {
                got.put("running", result);
            }
        }.startReconnect(host.context, socket, true);
        new Reconnect() {
            @Override
            public void onReconnectResult(String uid, int result) {
                got.put("joined", result);
            }
        }.startReconnect(host.context, socket, false);
        await(() -> got.size() == 2, 5000);
        assertEquals(Integer.valueOf(0), got.get("joined"));
        // A single qg shows that the joined reconnect sent nothing of its own.
        assertEquals(1, sim.socket.count("qg"));
    }

    @Test
    public void anRtAnsweredNotLoggedInLogsInAgainAndCompletes() throws Exception {
        // a socket timing under a new table-3 version: the read after the relogin stores it once
        byte[] timing = new byte[30];
        // Fills a 30-byte timing record with little-endian fields at offsets 0, 2 and 22.
        DeviceSim.writeLe(timing, 0, 28, 2);
        DeviceSim.writeLe(timing, 2, 1, 2);
        DeviceSim.writeLe(timing, 22, 2030, 2);
        sim.socket.timings.put(1, timing);
        // Raising the socket's table-3 version makes the read after the relogin fetch the timing.
        sim.socket.versions[3]++;
        // The rt is scripted to fail, which leads to the relogin.
        sim.socket.failWith("rt", 2, 1);
        List<Integer> got = new CopyOnWriteArrayList<>();
        new RtControl() {
            @Override
            public void onRtResult(String rtUid, int result) {
                got.add(result);
            }
        }.rt(host.context, socket, 1);
        await(() -> !got.isEmpty(), 8000);
        // The idle lets a second result appear if one were sent.
        host.idleFor(300);
        assertEquals(Arrays.asList(0), got);
        assertEquals(1, sim.socket.count("cl"));
        // The timing was stored exactly once.
        assertEquals(1, new TimingDao(host.context).queryAllTimingByUid(socket).size());
    }
}
