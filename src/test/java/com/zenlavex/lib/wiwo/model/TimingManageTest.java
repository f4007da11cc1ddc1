/*
 * Tests that timing adds, modifications and deletions made through TimingManage reach the device's
 * timing table and match the local table read back through TimingDao. The socket and hub come from
 * host.sim, and each operation's outcome arrives as a result code through the callback set in
 * storeDevices. Every test waits for one code per operation with host.next before it starts the
 * next, so the operations never overlap. After an RtControl.rt sync, the tests check that the
 * stored timings are unchanged or filled in from the device.
 */
package com.zenlavex.lib.wiwo.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlavex.lib.wiwo.WiwoTestHost;
import com.zenlavex.lib.wiwo.bo.Timing;
import com.zenlavex.lib.wiwo.constant.TaskType;
import com.zenlavex.lib.wiwo.control.RtControl;
import com.zenlavex.lib.wiwo.dao.TimingDao;
import com.zenlavex.lib.wiwo.sim.SimDevice;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A socket's timings, and a hub's IR timing; the rules: ten at most, an add answered
 * 253 retried once, and an add answered 250 reported as such.
 */
@RunWith(RobolectricTestRunner.class)
public class TimingManageTest {
    @Rule
    public final WiwoTestHost host = new WiwoTestHost();

    /**
     * Result codes from the TimingManage callback, in arrival order; a concurrent list because the
     * callback may add from a thread other than the test's.
     */
    private final List<Integer> results = new CopyOnWriteArrayList<>();
    private SimDevice device;
    private String uid;
    private TimingManage manage;

    @Before
    public void storeDevices() throws Exception {
        host.storeDevices();
        device = host.sim.socket;
        uid = WiwoTestHost.uid(device);
        // Bound to the socket's uid; the IR tests build their own TimingManage for the hub.
        manage = new TimingManage(host.context, uid);
        manage.setOnTimingManageResult((u, result) -> results.add(result));
    }

    /**
     * One line per timing with every field the tests compare, so a whole table can be checked with
     * one string, e.g. "1 wake up 2031-1-2 6:45:0 w0 c1 t-1".
     */
    private static String text(Timing t) {
        return t.getTimingNo() + " " + t.getName() + " " + t.getYear() + "-" + t.getMonth() + "-" + t.getDay()
                + " " + t.getHour() + ":" + t.getMinute() + ":" + t.getSecond() + " w" + t.getWeek()
                + " c" + t.getCommand() + " t" + t.getTaskType();
    }

    /**
     * The uid's timings as read back through manage.getTimings, one text line each, in the order
     * that call returns them.
     */
    private String stored() {
        StringBuilder b = new StringBuilder();
        for (Timing t : manage.getTimings(uid)) {
            b.append(text(t)).append('\n');
        }
        return b.toString();
    }

    @Test
    public void addedModifiedAndDeletedTimingsReachTheSocketAndSyncBack() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone other than UTC, so a wrong time conversion on the way to the device or back would
        // change the stored times; finally restores the JVM default for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            manage.add("wake", 2030, 5, 6, 7, 30, 0, 1, TaskType.WIFI_SOCKET);
            assertEquals(0, (int) host.next(results));
            manage.addWeek("sleep", 22, 15, 0, 0, TaskType.WIFI_SOCKET, 2, 6);
            assertEquals(0, (int) host.next(results));
            manage.add("tea", 2030, 12, 31, 23, 59, 58, 1, TaskType.WIFI_SOCKET);
            assertEquals(0, (int) host.next(results));
            manage.modify(1, "wake up", 2031, 1, 2, 6, 45, 0, 1);
            assertEquals(0, (int) host.next(results));
            manage.delete(3);
            assertEquals(0, (int) host.next(results));

            // Timing 3 ("tea") is gone and timing 1 holds the modified values; the weekly timing
            // keeps year, month and day 0 and stores the weekday mask 145 given for days 2 and 6,
            // with command 0.
            String expected = "1 wake up 2031-1-2 6:45:0 w0 c1 t-1\n2 sleep 0-0-0 22:15:0 w145 c0 t-1\n";
            assertEquals(expected, stored());
            assertEquals(2, device.timings.size());
            // Five operations, each answered by one tm command, with no retries.
            assertEquals(5, device.count("tm"));

            // A one-element array so the anonymous class can write the result the test thread
            // polls.
            int[] sync = {-1};
            new RtControl() {
                @Override
                public void onRtResult(String u, int result) {
                    sync[0] = result;
                }
            }.rt(host.context, uid, 1);
            assertTrue(host.waitFor(() -> sync[0] == 0, 8000));
            // Reading the table back from the device must give the same local times, so the
            // conversion out and back cancels in this zone.
            assertEquals(expected, stored());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anIrTimingKeepsItsCodeThroughModifyAndSync() throws Exception {
        SimDevice hub = host.sim.hub;
        String hubUid = WiwoTestHost.uid(hub);
        TimingManage hubTimings = new TimingManage(host.context, hubUid);
        hubTimings.setOnTimingManageResult((u, result) -> results.add(result));
        Timing timing = new Timing();
        timing.setUid(hubUid);
        timing.setName("tv");
        timing.setHour(20);
        // Week 255 and a device index and IR code beyond what a socket timing holds, so the test
        // can check that each survives the round trip.
        timing.setWeek(255);
        timing.setDeviceIndex(1234);
        timing.setCommand("360003");
        byte[] ir = {1, 2, 3, 4, 5};
        timing.setIr(ir);
        hubTimings.add(timing, TaskType.ALLONE_IR);
        assertEquals(0, (int) host.next(results));

        int[] sync = {-1};
        new RtControl() {
            @Override
            public void onRtResult(String u, int result) {
                sync[0] = result;
            }
        }.rt(host.context, hubUid, 1);
        assertTrue(host.waitFor(() -> sync[0] == 0, 8000));
        Timing read = new TimingDao(host.context).queryTimingByUidAndTimingNo(hubUid, 1);
        // Task type ALLONE_IR is stored as t1, and the command string is kept as given.
        assertEquals("1 tv 0-0-0 20:0:0 w255 c360003 t1", text(read));
        assertEquals(1234, read.getDeviceIndex());
        assertArrayEquals(ir, read.getIr());

        hubTimings.modifyName(1, "tv off");
        assertEquals(0, (int) host.next(results));
        byte[] record = hub.timings.get(1);
        // The IR bytes must still end the record the hub holds after a name-only modify, so
        // modifyName resends the code instead of dropping it.
        assertArrayEquals(ir, Arrays.copyOfRange(record, record.length - ir.length, record.length));
        assertArrayEquals(ir, new TimingDao(host.context).queryTimingByUidAndTimingNo(hubUid, 1).getIr());
    }

    @Test
    public void anIrTimingWhoseCodeNameIsNotANumberIsSent() throws Exception {
        String hubUid = WiwoTestHost.uid(host.sim.hub);
        TimingManage hubTimings = new TimingManage(host.context, hubUid);
        hubTimings.setOnTimingManageResult((u, result) -> results.add(result));
        Timing timing = new Timing();
        timing.setUid(hubUid);
        timing.setName("tv");
        timing.setCommand("tv on");
        timing.setIr(new byte[] {1, 2, 3});
        hubTimings.add(timing, TaskType.ALLONE_IR);
        assertEquals(0, (int) host.next(results));
        // A command that is not a number still gets one timing onto the hub.
        assertEquals(1, host.sim.hub.timings.size());
    }

    @Test
    public void theEleventhTimingGives53WithNothingSent() throws Exception {
        TimingDao dao = new TimingDao(host.context);
        // Fills the local table with ten timings directly, without the device knowing of them.
        for (int no = 1; no <= 10; no++) {
            Timing t = new Timing();
            t.setUid(uid);
            t.setTimingNo(no);
            dao.insTiming(t);
        }
        manage.add("one more", 2030, 1, 1, 8, 0, 0, 1, TaskType.WIFI_SOCKET);
        assertEquals(53, (int) host.next(results));
        host.idleFor(300);
        // The limit is checked locally: after 300 ms idle, no tm command has been sent.
        assertEquals(0, device.count("tm"));
    }

    @Test
    public void anAddAnswered253ReadsTheTimingsAndTriesOnceMore() throws Exception {
        // a timing another phone added: on the socket, not in this phone's table
        manage.add("other phone", 2030, 2, 3, 4, 5, 6, 1, TaskType.WIFI_SOCKET);
        assertEquals(0, (int) host.next(results));
        // Empties only the local table, so the phone thinks number 1 is free while the socket
        // already holds it.
        new TimingDao(host.context).delAllTimingsByUid(uid);

        manage.add("mine", 2030, 7, 8, 9, 10, 11, 0, TaskType.WIFI_SOCKET);
        assertEquals(0, (int) host.next(results));
        assertEquals("1 other phone 2030-2-3 4:5:6 w0 c1 t-1\n2 mine 2030-7-8 9:10:11 w0 c0 t-1\n", stored());
        // Three tm commands: the first add, the add the socket answers with 253, and one retry
        // after reading the table; together with 175 this shows both timings were synced back from
        // the device.
        assertEquals(3, device.count("tm"));
        assertEquals(2, device.timings.size());
        host.idleFor(300);
        // The retried add reports only once, so the list holds two codes, not three.
        assertEquals(2, results.size());
    }

    @Test
    public void anAddAnswered250IsReportedAndKeepsTheStoredTimings() throws Exception {
        manage.add("wake", 2030, 5, 6, 7, 30, 0, 1, TaskType.WIFI_SOCKET);
        assertEquals(0, (int) host.next(results));
        manage.modifyName(1, "wake up");
        assertEquals(0, (int) host.next(results));
        // The socket answers the next tm command with 250, once.
        device.failWith("tm", 250, 1);
        manage.add("tea", 2030, 12, 31, 23, 59, 58, 1, TaskType.WIFI_SOCKET);
        assertEquals(250, (int) host.next(results));
        // A failed add leaves the earlier timing, with its changed name, as it was and stores
        // nothing new.
        assertEquals("1 wake up 2030-5-6 7:30:0 w0 c1 t-1\n", stored());
    }

    @Test
    public void deletingATimingThatIsNotStoredGives250() throws Exception {
        // Timing 7 was never added.
        manage.delete(7);
        assertEquals(250, (int) host.next(results));
    }
}
