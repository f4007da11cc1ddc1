/*
 * Tests SocketControl switching the simulated socket with dc commands, using one listener that
 * records the uid with either the value or the error. The first test checks on and off at the
 * device, in the callback and in GatewayDao. The next two script answers on the SimDevice: a
 * failed dc that is recovered by one cl and one resend, and a socket silent to dc that ends in
 * error 10 after one reconnect. The last switches two uids without waiting and checks that each
 * gets its own value.
 */
package com.zenlavex.lib.wiwo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlavex.lib.wiwo.WiwoTestHost;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.i.WifiSocketControlResult;
import com.zenlavex.lib.wiwo.sim.SimDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Switch a socket on and off; and the retry rules every command rests on (BaseControl). */
@RunWith(RobolectricTestRunner.class)
public class SocketControlTest {
    @Rule
    public final WiwoTestHost host = new WiwoTestHost();

    /**
     * One line per result, in the order the callbacks arrive.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private SocketControl control;
    private SimDevice device;
    private String uid;

    @Before
    public void storeDevices() throws Exception {
        host.storeDevices();
        device = host.sim.socket;
        uid = WiwoTestHost.uid(device);
        control = new SocketControl(host.context);
        control.setOnControlResultListener(new WifiSocketControlResult() {
            public void onSuccess(String u, int value) {
                results.add(u + " on/off " + value);
            }

            public void onFailure(String u, int error) {
                results.add(u + " error " + error);
            }
        });
    }

    @Test
    public void onAndOffReachTheSocketAndTheStore() throws Exception {
        control.on(uid);
        assertTrue(host.waitFor(() -> results.size() == 1, 5000));
        assertEquals(uid + " on/off 1", results.get(0));
        assertEquals(1, device.onOff);
        // The stored status can lag behind the callback, so it is polled instead of read once.
        assertTrue(host.waitFor(() -> new GatewayDao(host.context).queryStatusByUid(uid) == 1, 2000));

        control.off(uid);
        assertTrue(host.waitFor(() -> results.size() == 2, 5000));
        assertEquals(uid + " on/off 0", results.get(1));
        assertEquals(0, device.onOff);
        assertTrue(host.waitFor(() -> new GatewayDao(host.context).queryStatusByUid(uid) == 0, 2000));
    }

    @Test
    public void notLoggedInLogsInAgainAndResendsOnce() throws Exception {
        // With the scripted dc failure, success still arrives, after one cl and a second dc.
        device.failWith("dc", 2, 1);
        control.on(uid);
        assertTrue(host.waitFor(() -> results.size() == 1, 8000));
        assertEquals(uid + " on/off 1", results.get(0));
        assertEquals(1, device.count("cl"));
        assertEquals(2, device.count("dc"));
    }

    @Test
    public void silentDeviceFailsWithTimeoutAfterOneReconnect() throws Exception {
        device.silent.add("dc");
        control.on(uid);
        assertTrue(host.waitFor(() -> results.size() == 1, 15000));
        assertEquals(uid + " error 10", results.get(0));
        // A single qg means exactly one reconnect was made.
        assertEquals(1, device.count("qg"));
        // The reconnect leaves the stored model at SOC002.
        assertEquals("SOC002", new GatewayDao(host.context).queryGatewayByUid(uid).getModel());
        // Ten dc sends in total before error 10 is reported.
        assertEquals(10, device.count("dc"));
        // A further idle must bring no second reconnect.
        host.idleFor(1500);
        assertEquals(1, device.count("qg"));
    }

    @Test
    public void twoSocketsSwitchedAtOnceEachGetTheirOwnValue() throws Exception {
        String other = WiwoTestHost.uid(host.sim.hub); // the stand-in's hub answers a socket's dc too
        // Both calls are issued back to back, so the two commands are in flight at the same time.
        control.on(uid);
        control.off(other);
        assertTrue(host.waitFor(() -> results.size() == 2, 5000));
        assertTrue(results.containsAll(List.of(uid + " on/off 1", other + " on/off 0")));
        // The uid switched on is stored with status 1.
        assertTrue(host.waitFor(() -> new GatewayDao(host.context).queryStatusByUid(uid) == 1, 2000));
    }
}
