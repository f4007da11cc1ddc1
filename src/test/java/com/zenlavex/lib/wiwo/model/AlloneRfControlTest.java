/*
 * Creates a light and a curtain on the hub, then runs each AlloneControl call in turn. Before
 * checking the last dc request the hub received, it waits for that call's callback. Each 30-byte
 * dc frame carries the command at byte 24, the sub-device's RF key at byte 25 and its rfid in
 * bytes 26 to 29. Three parallel arrays pair each call with its expected command byte and device.
 */
package com.zenlavex.lib.wiwo.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlavex.lib.wiwo.WiwoTestHost;
import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.constant.DeviceType;
import com.zenlavex.lib.wiwo.i.AlloneControlResult;
import com.zenlavex.lib.wiwo.sim.DeviceSim;
import com.zenlavex.lib.wiwo.sim.SimDevice;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RF lights and curtains through the hub; a missing device gives 14. */
@RunWith(RobolectricTestRunner.class)
public class AlloneRfControlTest {
    @Rule
    public final WiwoTestHost host = new WiwoTestHost();

    @Test
    public void lightsAndCurtainsReachTheHub() throws Exception {
        host.storeDevices();
        SimDevice hub = host.sim.hub;
        String uid = WiwoTestHost.uid(hub);
        DeviceManage manage = new DeviceManage(host.context);
        Device light = manage.createDevice(uid, DeviceType.LIGHT, "light");
        Thread.sleep(1000); // a device's index is the second it was made in
        Device curtain = manage.createDevice(uid, DeviceType.CURTAIN, "curtain");
        List<String> results = new CopyOnWriteArrayList<>();
        AlloneControl control = new AlloneControl(host.context);
        control.setOnAlloneControlResult(new AlloneControlResult() {
            public void onSuccess(String u) {
                results.add("0");
            }

            public void onFailure(String u, int error) {
                results.add("" + error);
            }
        });

        Runnable[] calls = {
            () -> control.onLight(uid, light.getDeviceIndex()),
            () -> control.offLight(uid, light.getDeviceIndex()),
            () -> control.openCurtain(uid, curtain.getDeviceIndex()),
            () -> control.closeCurtain(uid, curtain.getDeviceIndex()),
            () -> control.stopCurtain(uid, curtain.getDeviceIndex()),
        };
        // These are the expected values of byte 24, one per entry in calls and in the same order.
        int[] commands = {1, 0, 1, 0, 6};
        Device[] devices = {light, light, curtain, curtain, curtain};
        for (int i = 0; i < calls.length; i++) {
            // n is an effectively final copy of i + 1 so that the waitFor lambda can capture it.
            int n = i + 1;
            calls[i].run();
            assertTrue(host.waitFor(() -> results.size() == n, 5000));
            assertEquals("0", results.get(i));
            byte[] dc = hub.lastRequest("dc");
            assertEquals(30, dc.length);
            assertEquals(commands[i], dc[24]);
            assertEquals(devices[i].getRfKey(), dc[25]);
            byte[] rfid = new byte[4];
            // writeLe lays the rfid out little-endian, and the frame carries the top byte first
            // and then the low three; for example, rfid 0x04030201 gives bytes 04 01 02 03.
            DeviceSim.writeLe(rfid, 0, devices[i].getRfid(), 4);
            assertArrayEquals(new byte[] {rfid[3], rfid[0], rfid[1], rfid[2]}, Arrays.copyOfRange(dc, 26, 30));
        }
        // The light took RF key 1 and the curtain, made next on the same hub, took key 2.
        assertEquals(1, light.getRfKey());
        assertEquals(2, curtain.getRfKey());

        // Index 12345 matches no stored sub-device, so the call reports 14, and the dc count
        // staying at 5 shows nothing was sent.
        control.onLight(uid, 12345);
        assertTrue(host.waitFor(() -> results.size() == 6, 5000));
        assertEquals("14", results.get(5));
        assertEquals(5, hub.count("dc"));
    }
}
