package com.zenlavex.lib.wiwo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenlavex.lib.wiwo.WiwoTestHost;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.sim.SimDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: a device's settings: name and lock through table 4, password through mp, local delete. */
@RunWith(RobolectricTestRunner.class)
public class HostHelperTest {
    @Rule
    public final WiwoTestHost host = new WiwoTestHost();

    private final List<String> results = new CopyOnWriteArrayList<>();

    private String next() throws InterruptedException {
        int n = results.size() + 1;
        assertTrue(host.waitFor(() -> results.size() >= n, 8000));
        return results.get(n - 1);
    }

    @Test
    public void renameLockPasswordAndDelete() throws Exception {
        host.storeDevices();
        SimDevice device = host.sim.socket;
        String uid = WiwoTestHost.uid(device);
        GatewayDao dao = new GatewayDao(host.context);
        HostHelper helper = new HostHelper(host.context, uid);

        helper.modifyName("Kitchen", (u, error, name) -> results.add("name " + error + " " + name));
        assertEquals("name 0 Kitchen", next());
        assertEquals("Kitchen", device.name);
        assertEquals("Kitchen", dao.queryGatewayByUid(uid).getName());

        HostHelper.LockResult lock = (u, error, type) -> results.add("lock " + error + " " + type);
        helper.lock(lock);
        assertEquals("lock 0 0", next());
        assertEquals(0, device.discoverMode);
        assertEquals(0, dao.queryGatewayByUid(uid).getDiscoverMode());
        helper.unLock(lock);
        assertEquals("lock 0 1", next());
        assertEquals(1, device.discoverMode);
        assertEquals(1, dao.queryGatewayByUid(uid).getDiscoverMode());

        helper.modifyPassword("sockpwd", "secret7", (u, error) -> results.add("password " + error));
        assertEquals("password 0", next());
        assertEquals("secret7", device.remotePassword);
        assertEquals("secret7", dao.queryRemotePassword(uid));

        helper.delete((u, error) -> results.add("delete " + error));
        assertEquals("delete 0", next());
        assertNull(dao.queryGatewayByUid(uid));
    }
}
