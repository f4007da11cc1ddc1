/*
 * Drives a HostHelper built for the simulated socket's uid through rename, lock, unlock, password
 * change and delete, in that order, on one helper. After each call the test waits for the callback
 * and expects error 0. It then checks both the field on the SimDevice and the value GatewayDao
 * holds. Delete runs last because it removes the row that the earlier checks read.
 */
package com.zenlavex.lib.wiwo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenlavex.lib.wiwo.WiwoTestHost;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.sim.SimDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A device's settings: name and lock through table 4, password through mp, local delete. */
@RunWith(RobolectricTestRunner.class)
public class HostHelperTest {
    @Rule
    public final WiwoTestHost host = new WiwoTestHost();

    /**
     * Shared by every callback; host.next reads each call's entry before the next call is made.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Test
    public void renameLockPasswordAndDelete() throws Exception {
        host.storeDevices();
        SimDevice device = host.sim.socket;
        String uid = WiwoTestHost.uid(device);
        GatewayDao dao = new GatewayDao(host.context);
        HostHelper helper = new HostHelper(host.context, uid);

        helper.modifyName("Kitchen", (u, error, name) -> results.add("name " + error + " " + name));
        assertEquals("name 0 Kitchen", host.next(results));
        assertEquals("Kitchen", device.name);
        assertEquals("Kitchen", dao.queryGatewayByUid(uid).getName());

        // A single LockResult is used for both lock and unlock; its type is 0 after lock and 1
        // after unlock, matching the discoverMode that both the device and the store then hold.
        HostHelper.LockResult lock = (u, error, type) -> results.add("lock " + error + " " + type);
        helper.lock(lock);
        assertEquals("lock 0 0", host.next(results));
        assertEquals(0, device.discoverMode);
        assertEquals(0, dao.queryGatewayByUid(uid).getDiscoverMode());
        helper.unLock(lock);
        assertEquals("lock 0 1", host.next(results));
        assertEquals(1, device.discoverMode);
        assertEquals(1, dao.queryGatewayByUid(uid).getDiscoverMode());

        // The first argument is the socket's current password, sockpwd, which is the value
        // SearchDeviceTest expects to find stored.
        helper.modifyPassword("sockpwd", "secret7", (u, error) -> results.add("password " + error));
        assertEquals("password 0", host.next(results));
        assertEquals("secret7", device.remotePassword);
        assertEquals("secret7", dao.queryRemotePassword(uid));

        helper.delete((u, error) -> results.add("delete " + error));
        assertEquals("delete 0", host.next(results));
        // After delete, the store returns null for the uid.
        assertNull(dao.queryGatewayByUid(uid));
    }
}
