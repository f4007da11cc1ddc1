/*
 * Writes a hub row, and in the first test also a sub-device, straight into the database, then
 * calls DeviceManage.createDevice and checks what it stored. The first test shows that
 * createDevice gives null for an unknown hub, takes the next free RF key, copies the hub's rfid
 * and writes nine preset infrared codes. The second writes a version 6 schema by hand and shows
 * that createDevice still works on it after the library opens the database. After each test the
 * DBHelper singleton is cleared.
 */
package com.zenlavex.lib.wiwo.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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

/** Add a sub-device to a hub stored in the database. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageTest {

    /**
     * A 24-character uid, the same length as the unknown uid used for the null case.
     */
    private static final String HUB = "0123456789abcdef01234567";

    /**
     * Clearing the static sHelper makes the next test build a new helper for its own application
     * context, not reuse one cached from this test.
     */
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
        // Index 1 already holds RF key 1, so the new device must take key 2.
        Device used = new Device();
        used.setDeviceIndex(1);
        used.setUid(HUB);
        used.setRfKey(1);
        new DeviceDao(context).insDevice(used);

        DeviceManage manage = new DeviceManage(context);
        // A uid with no gateway row gives null.
        assertNull(manage.createDevice("ffffffffffffffffffffffff", 20, "box"));
        Device device = manage.createDevice(HUB, 20, "box");

        assertNotNull(device);
        Device stored = new DeviceDao(context).queryDevice(HUB, device.getDeviceIndex());
        assertEquals("box", stored.getName());
        assertEquals(20, stored.getDeviceType());
        assertEquals(2, stored.getRfKey());
        assertEquals(77, stored.getRfid());
        InfraredDao infraredDao = new InfraredDao(context);
        // Keys 0 to 8 each have a code stored under command 36000 followed by the key. Each blob
        // parses as exactly one record equal to itself, and the value byte2Int2 reads at offset 14
        // equals the key.
        for (int key = 0; key < 9; key++) {
            byte[] ir = infraredDao.queryInfrared(HUB, device.getDeviceIndex(), "36000" + key).getIr();
            List<byte[]> records = ParseCommand.obtainFileInfrareds(ir);
            assertEquals(1, records.size());
            assertArrayEquals(ir, records.get(0));
            assertEquals(key, StringUtil.byte2Int2(ir, 14));
        }
        // Key 9 has no code, so the preset set stops at nine.
        assertNull(infraredDao.queryInfrared(HUB, device.getDeviceIndex(), "360009"));
    }

    @Test
    public void aVersion6DatabaseIsUpgradedAndTakesASubDeviceWithItsCodes() {
        Context context = RuntimeEnvironment.getApplication();
        // The library's database file is opened directly, before any DBHelper exists, so the old
        // schema is what the helper finds on its first open.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DBHelper.DATABASE_NAME), null);
        old.execSQL("create table gateway (gatewayIndex integer, versionID text, uid text primary key not null,"
                + " localPassword text, remotePassword text, name text, operateType integer, hardwVersion integer,"
                + " firmwareVersion integer, CC3000FirmwareVersion text, staticServerPort integer, staticServerIP text,"
                + " domainServerPort integer, domainName text, localStaticIP text, localGateway text, localNetMask text,"
                + " DHCPmode integer, discoverMode integer, timeZoneSet integer, timeZone integer, countdownType integer,"
                + " command integer, second integer, model text, udpIp text, udpPort integer, time long, status integer,"
                + " newFlag integer, rfid integer)");
        old.execSQL("create table device (deviceIndex integer, deviceName text, deviceType integer, RFKey integer,"
                + " value integer, rfid integer, model text, standardIRFlag integer, filename text, uid text)");
        old.execSQL("create table irLearn (irIndex integer, deviceIndex integer, command text, length integer, ir blob,"
                + " rfid integer, turnStatus integer, uid text)");
        old.execSQL("create table customInfrared (customInfraredIndex integer, name text, deviceIndex integer,"
                + " deviceType integer, rfid integer, button integer, uid text)");
        old.execSQL("create table customInfraredAction (customInfraredActionIndex integer, customInfraredIndex integer,"
                + " deviceIndex integer, button integer, command text, relay integer, uid text)");
        // A hub row with the same uid, model, address and rfid as the first test's, so
        // createDevice has a gateway to attach the device to.
        old.execSQL("insert into gateway (uid, model, udpIp, rfid) values (?, 'hub01', '127.0.0.1', 77)", new Object[] {HUB});
        // user_version 6 marks the file as older than the library's schema, so opening it through
        // the library upgrades it.
        old.setVersion(6);
        old.close();

        Device device = new DeviceManage(context).createDevice(HUB, 20, "box");
        assertNotNull(device);
        // A stored 360000 code shows the upgraded database accepts the preset codes too.
        assertNotNull(new InfraredDao(context).queryInfrared(HUB, device.getDeviceIndex(), "360000"));
    }
}
