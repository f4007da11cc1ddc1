/*
 * Creates a light on the hub through DeviceManage, then drives AlloneDeviceHelper's modifyName and
 * delete. Each callback's error code is added as text to a shared list, and the test waits on that
 * list's size. The second test stores a scene bind under the socket's uid at device index 5 and
 * deletes the hub's sub-device at index 5, checking that the bind survives.
 */
package com.zenlavex.lib.wiwo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenlavex.lib.wiwo.WiwoTestHost;
import com.zenlavex.lib.wiwo.bo.SceneBind;
import com.zenlavex.lib.wiwo.constant.DeviceType;
import com.zenlavex.lib.wiwo.dao.DeviceDao;
import com.zenlavex.lib.wiwo.dao.SceneBindDao;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rename or delete a hub's sub-device; an empty name gives 101. */
@RunWith(RobolectricTestRunner.class)
public class AlloneDeviceHelperTest {
    @Rule
    public final WiwoTestHost host = new WiwoTestHost();

    @Test
    public void renameAndDelete() throws Exception {
        host.storeDevices();
        String hub = WiwoTestHost.uid(host.sim.hub);
        int index = new DeviceManage(host.context).createDevice(hub, DeviceType.LIGHT, "lamp").getDeviceIndex();
        DeviceDao dao = new DeviceDao(host.context);
        // A CopyOnWriteArrayList is used because the callbacks may add from another thread while
        // waitFor polls size().
        List<String> results = new CopyOnWriteArrayList<>();
        AlloneDeviceHelper helper = new AlloneDeviceHelper(host.context, hub, index);

        // Both renames are issued back to back; the expected order, 101 then 0, means the empty
        // name is rejected and reported before the valid rename completes.
        helper.modifyName("", (u, error, name) -> results.add("name " + error));
        helper.modifyName("desk lamp", (u, error, name) -> results.add("name " + error));
        assertTrue(host.waitFor(() -> results.size() == 2, 5000));
        assertEquals("[name 101, name 0]", results.toString());
        // The DAO read shows a successful rename is written to the local database and not only
        // sent to the hub.
        assertEquals("desk lamp", dao.queryDevice(hub, index).getName());

        helper.delete((u, error) -> results.add("delete " + error));
        assertTrue(host.waitFor(() -> results.size() == 3, 5000));
        assertEquals("delete 0", results.get(2));
        assertNull(dao.queryDevice(hub, index));
    }

    @Test
    public void deleteKeepsAnotherHubsSceneBindAtTheSameIndex() throws Exception {
        SceneBind other = new SceneBind();
        other.setSceneIndex(7);
        other.setDeviceIndex(5);
        other.setUid(WiwoTestHost.uid(host.sim.socket));
        new SceneBindDao(host.context).insSceneBinds(Collections.singletonList(other));
        List<String> results = new CopyOnWriteArrayList<>();
        // No sub-device was created at index 5 on the hub, yet the delete still reports a result,
        // which the wait below relies on.
        new AlloneDeviceHelper(host.context, WiwoTestHost.uid(host.sim.hub), 5).delete((u, error) -> results.add("delete " + error));
        assertTrue(host.waitFor(() -> results.size() == 1, 5000));
        // selSceneBind looks up by scene index 7 and device index 5 only, so a non-null result
        // proves the row under the other uid was left in place.
        assertNotNull(new SceneBindDao(host.context).selSceneBind(7, 5));
    }
}
