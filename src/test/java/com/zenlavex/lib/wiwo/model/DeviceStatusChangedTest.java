/*
 * Checks that unsolicited device reports reach the listeners set on the objects returned by
 * DeviceStatusChanged.getInstance and AllonePresssListener.getInstance. Each test registers
 * callbacks that append short strings to a list, has a simulated device in WiwoTestHost send a
 * report, and waits for the entries to appear. The first test also reads GatewayDao to confirm
 * that an sf report changes the stored status. The second sets a listener after unRegister. The
 * third registers two press listeners, removes one, and confirms that only the other is still
 * called.
 */
package com.zenlavex.lib.wiwo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlavex.lib.wiwo.WiwoTestHost;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.i.IDeviceStatusChanged;
import com.zenlavex.lib.wiwo.i.OnPressListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sf, dn and di reports reach the listeners; sf updates the stored status. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusChangedTest {
    @Rule
    public final WiwoTestHost host = new WiwoTestHost();

    @Test
    public void reportsReachTheListenersAndTheStore() throws Exception {
        // Puts the socket and hub in the store so that GatewayDao has a row whose status an sf
        // report can change.
        host.storeDevices();
        String socket = WiwoTestHost.uid(host.sim.socket);
        String hub = WiwoTestHost.uid(host.sim.hub);
        // A copy-on-write list lets the callbacks add entries while the test thread polls its
        // size.
        List<String> events = new CopyOnWriteArrayList<>();
        DeviceStatusChanged.getInstance(host.context).setDeviceStatusChangedListener(new IDeviceStatusChanged() {
            public void onOffLineChanged(String uid, int status) {
                events.add("dn " + uid + " " + status);
            }

            public void onOnOffChanged(String uid, int status) {
                events.add("sf " + uid + " " + status);
            }
        });
        AllonePresssListener.getInstance(host.context).setDeviceStatusChangedListener(uid -> events.add("di " + uid));

        // Each report is sent only after the previous one has been seen, so the order checked
        // below is the send order and does not depend on timing.
        host.sim.sendSf(host.sim.socket, 1);
        assertTrue(host.waitFor(() -> events.size() == 1, 3000));
        host.sim.sendDn(host.sim.socket, 0);
        assertTrue(host.waitFor(() -> events.size() == 2, 3000));
        host.sim.sendDi(host.sim.hub);
        assertTrue(host.waitFor(() -> events.size() == 3, 3000));

        assertEquals(List.of("sf " + socket + " 1", "dn " + socket + " 0", "di " + hub), events);
        // The sf report carried 1 and the later dn report carried 0, and the stored status is
        // still 1.
        assertEquals(1, new GatewayDao(host.context).queryStatusByUid(socket));
    }

    @Test
    public void aListenerSetAfterUnRegisterStillGetsReports() throws Exception {
        // unRegister runs before any listener exists; the listener is then set on the instance
        // that getInstance returns afterwards, and it must still receive the sf report.
        DeviceStatusChanged.getInstance(host.context).unRegister();
        List<String> events = new CopyOnWriteArrayList<>();
        DeviceStatusChanged.getInstance(host.context).setDeviceStatusChangedListener(new IDeviceStatusChanged() {
            public void onOffLineChanged(String uid, int status) {}

            public void onOnOffChanged(String uid, int status) {
                events.add("sf " + status);
            }
        });
        host.sim.sendSf(host.sim.socket, 1);
        assertEquals("sf 1", host.next(events));
    }

    @Test
    public void aRemovedPressListenerHearsNoMore() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        OnPressListener removed = uid -> events.add("removed");
        AllonePresssListener presses = AllonePresssListener.getInstance(host.context);
        presses.setDeviceStatusChangedListener(removed);
        presses.setDeviceStatusChangedListener(uid -> events.add("kept"));
        // Removal is given the same lambda object that was added, which is why that reference is
        // kept in a variable.
        presses.removeDeviceStatusChangedListener(removed);
        host.sim.sendDi(host.sim.hub);
        // Waits until at least one entry has arrived, then requires that the list holds only the
        // kept listener's entry.
        host.next(events);
        assertEquals(List.of("kept"), events);
    }
}
