/*
 * Sets the socket's on-off state, stores the found devices and adds a lamp to the hub, then reads
 * everything back through DeviceManage's list and lookup methods. getAllDevices is expected in
 * this order: the socket, then the hub's lamp, then the hub itself. A second test stores one
 * gateway through insGateways and checks the 0 result and the address read back.
 */
package com.zenlavex.lib.wiwo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenlavex.lib.wiwo.WiwoTestHost;
import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.constant.DeviceType;
import com.zenlavex.lib.wiwo.dao.GatewayDao;

import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local lists and queries return what search and sync stored. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListsTest {
    @Rule
    public final WiwoTestHost host = new WiwoTestHost();

    @Test
    public void listsAndQueriesAfterASearch() throws Exception {
        // An onOff of 1 here is what getWifiSocketStatus returns below.
        host.sim.socket.onOff = 1;
        host.storeDevices();
        String socket = WiwoTestHost.uid(host.sim.socket);
        String hub = WiwoTestHost.uid(host.sim.hub);
        DeviceManage manage = new DeviceManage(host.context);
        Device lamp = manage.createDevice(hub, DeviceType.LIGHT, "lamp");

        List<Device> all = manage.getAllDevices();
        assertEquals(3, all.size());
        assertEquals(socket, all.get(0).getUid());
        assertEquals(DeviceType.WIFI_SOCKET, all.get(0).getDeviceType());
        assertEquals(lamp.getDeviceIndex(), all.get(1).getDeviceIndex());
        assertEquals(DeviceType.ALLONE, all.get(2).getDeviceType());

        List<Device> sockets = manage.getAllWifiSockets();
        assertEquals(1, sockets.size());
        assertEquals(socket, sockets.get(0).getUid());
        assertEquals("SOC002", manage.getWifiSocket(socket).getModel());
        assertEquals(1, manage.getWifiSocketStatus(socket));
        assertEquals("sockpwd", manage.getOldRemotePassword(socket));

        List<Device> hubs = manage.getAllAllones();
        assertEquals(1, hubs.size());
        assertEquals(hub, hubs.get(0).getUid());
        assertEquals(DeviceType.ALLONE, manage.getAllone(hub).getDeviceType());
        List<Device> hubDevices = manage.getAlloneDevices(hub);
        assertEquals(2, hubDevices.size()); // the lamp, and the list's end mark
        // The end mark carries device index -1, so code that walks this list must stop at it or
        // skip it.
        assertEquals(-1, hubDevices.get(1).getDeviceIndex());
        assertEquals("lamp", manage.getAlloneDevice(hub, lamp.getDeviceIndex()).getName());
        // An unknown uid gives null, not an empty device.
        assertNull(manage.getWifiSocket("ffffffffffffffffffffffff"));
    }

    @Test
    public void storingSeveralGatewaysAtOnceReportsSuccess() {
        Gateway g = new Gateway();
        g.setUid(WiwoTestHost.uid(host.sim.socket));
        g.setModel("SOC002");
        // The spaces around the address are stripped on insert, as the readback shows.
        g.setUdpIp(" 127.0.0.2 ");
        GatewayDao dao = new GatewayDao(host.context);
        assertEquals(0, dao.insGateways(Collections.singletonList(g)));
        assertEquals("127.0.0.2", dao.queryGatewayByUid(g.getUid()).getUdpIp());
    }
}
