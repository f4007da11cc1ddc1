package com.zenlavex.lib.wiwo.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.dao.DeviceDao;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.dao.InfraredDao;
import com.zenlavex.lib.wiwo.data.DBHelper;
import com.zenlavex.lib.wiwo.infrared.ParseCommand;
import com.zenlavex.lib.wiwo.util.StringUtil;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: add a sub-device to a hub stored in the database. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageTest {

    private static final String HUB = "0123456789abcdef01234567";

    @After
    public void resetDbHelper() throws Exception {
        Field helper = DBHelper.class.getDeclaredField("sHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @Test
    public void createDeviceTakesAFreeRfKeyAndStoresThePresetCodes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Gateway hub = new Gateway();
        hub.setUid(HUB);
        hub.setModel("hub01");
        hub.setRfid(77);
        hub.setUdpIp("127.0.0.1");
        assertEquals(0, new GatewayDao(context).insGateway(hub));
        Device used = new Device();
        used.setDeviceIndex(1);
        used.setUid(HUB);
        used.setRfKey(1);
        new DeviceDao(context).insDevice(used);

        DeviceManage manage = new DeviceManage(context);
        assertNull(manage.createDevice("ffffffffffffffffffffffff", 20, "box"));
        Device device = manage.createDevice(HUB, 20, "box");

        assertNotNull(device);
        Device stored = new DeviceDao(context).queryDevice(HUB, device.getDeviceIndex());
        assertEquals("box", stored.getName());
        assertEquals(20, stored.getDeviceType());
        assertEquals(2, stored.getRfKey());
        assertEquals(77, stored.getRfid());
        InfraredDao infraredDao = new InfraredDao(context);
        for (int key = 0; key < 9; key++) {
            byte[] ir = infraredDao.queryInfrared(HUB, device.getDeviceIndex(), "36000" + key).getIr();
            List<byte[]> records = ParseCommand.obtainFileInfrareds(ir);
            assertEquals(1, records.size());
            assertArrayEquals(ir, records.get(0));
            assertEquals(key, StringUtil.byte2Int2(ir, 14));
        }
        assertNull(infraredDao.queryInfrared(HUB, device.getDeviceIndex(), "360009"));
    }
}
