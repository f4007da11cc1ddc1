/*
 * Each test starts from stored devices whose clocks are 5000 off, with a ClockSynchronization
 * listener that records the uid and error code as text. One test syncs a single socket's clock and
 * then its zone. Another runs TimeSynchronization over the stored devices and counts which of them
 * got a tm zone command. The last passes a zone that the code rejects.
 */
package com.zenlavex.lib.wiwo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlavex.lib.wiwo.WiwoTestHost;
import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.core.WiwoService;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.sim.SimDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Clock and time-zone sync of one device, and of all stored devices; an unknown zone. */
@RunWith(RobolectricTestRunner.class)
public class ClockSynchronizationTest {
    @Rule
    public final WiwoTestHost host = new WiwoTestHost();

    private final List<String> results = new CopyOnWriteArrayList<>();
    private SimDevice socket;
    private SimDevice hub;
    private ClockSynchronization clock;

    @Before
    public void storeDevices() throws Exception {
        socket = host.sim.socket;
        hub = host.sim.hub;
        // Each sync is judged a success when clockOffset lands within 2 of zero afterwards.
        socket.clockOffset = 5000;
        hub.clockOffset = 5000;
        // The hub's dst of 1 equals what timeSync(8, false) later leaves on the socket, so in the
        // bulk sync only the socket, whose dst differs, is sent a tm command.
        hub.dst = 1;
        host.storeDevices();
        clock = new ClockSynchronization(host.context);
        clock.setClockSyncListener(new ClockSynchronization.ClockSyncListener() {
            public void onSuccess(String uid) {
                results.add(uid + " 0");
            }

            public void onFailure(String uid, int error) {
                results.add(uid + " " + error);
            }
        });
    }

    /**
     * Waits up to 10 s for at least n results; the check uses >= so that an extra callback cannot
     * make the wait time out.
     */
    private boolean waitResults(int n) throws InterruptedException {
        return host.waitFor(() -> results.size() >= n, 10000);
    }

    @Test
    public void oneDeviceGetsThePhoneClockAndAZone() throws Exception {
        String uid = WiwoTestHost.uid(socket);
        clock.syncCurrentPhoneTime(uid);
        assertTrue(waitResults(1));
        assertEquals(uid + " 0", results.get(0));
        assertTrue(Math.abs(socket.clockOffset) <= 2);

        // The clock is set off again so the test can see that the zone sync also resets the clock.
        socket.clockOffset = 5000;
        // Zone 5.5 with the flag true ends up as zone 5 and dst 2, both on the device and in the
        // gateway table.
        clock.syncTimezone(uid, 5.5f, true);
        assertTrue(waitResults(2));
        assertEquals(uid + " 0", results.get(1));
        assertEquals(5, socket.timeZone);
        assertEquals(2, socket.dst);
        Gateway stored = new GatewayDao(host.context).queryGatewayByUid(uid);
        assertEquals(5, stored.getTimeZone());
        assertEquals(2, stored.getDST());
        assertTrue(Math.abs(socket.clockOffset) <= 2);
    }

    @Test
    public void timeSyncCoversEveryStoredDeviceThatNeedsIt() throws Exception {
        String socketUid = WiwoTestHost.uid(socket);
        String hubUid = WiwoTestHost.uid(hub);
        // Both uids get status 5 in DEVICE_STATUS_MAP before the sync, and with that
        // onTimeSyncDevices receives both devices.
        WiwoService.DEVICE_STATUS_MAP.put(socketUid, 5);
        WiwoService.DEVICE_STATUS_MAP.put(hubUid, 5);
        // A one-element array lets the anonymous listener write the count; -1 remains if
        // onTimeSyncDevices is never called.
        int[] devices = {-1};
        new TimeSynchronization(host.context).timeSync(8, false,
                new TimeSynchronization.TimeSynchronizationListener() {
                    public void onTimeSyncDevices(List<Device> list) {
                        devices[0] = list.size();
                    }

                    public void onTimeSync(String uid, int result) {
                        results.add(uid + " " + result);
                    }

                    public void onTimeSyncFinish(int result) {
                        results.add("finish " + result);
                    }
                });
        assertTrue(waitResults(3));
        assertEquals(2, devices[0]);
        assertTrue(results.contains(socketUid + " 0"));
        assertTrue(results.contains(hubUid + " 0"));
        // The finish callback comes third, after both per-device results.
        assertEquals("finish 0", results.get(2));
        // the socket's DST differed: zone and clock; the hub's clock only had drifted
        assertEquals(1, socket.dst);
        assertEquals(1, socket.count("tm"));
        assertEquals(0, hub.count("tm"));
        assertTrue(Math.abs(socket.clockOffset) <= 2);
        assertTrue(Math.abs(hub.clockOffset) <= 2);
    }

    @Test
    public void anUnknownZoneGives52() throws Exception {
        String uid = WiwoTestHost.uid(socket);
        // Zone 15 is rejected with 52 before any tm command reaches the socket.
        clock.syncTimezone(uid, 15, false);
        assertTrue(waitResults(1));
        assertEquals(uid + " 52", results.get(0));
        assertEquals(0, socket.count("tm"));
    }
}
