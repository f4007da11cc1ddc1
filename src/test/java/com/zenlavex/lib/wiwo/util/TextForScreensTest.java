/*
 * Checks the text and conversions the library gives the host's screens: durations and weekday
 * names from the library's own resources, session ids, table numbers and timings converted between
 * local and device time. Each test stands alone on the Robolectric application context.
 */
package com.zenlavex.lib.wiwo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zenlavex.lib.wiwo.bo.Timing;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Text for the host's screens, from the library's own resources. */
@RunWith(RobolectricTestRunner.class)
public class TextForScreensTest {

    @Test
    public void durationTextUsesTheLibraryUnits() {
        Context context = RuntimeEnvironment.getApplication();
        // 3725 s is 1 h, 2 min, 5 s; hours and minutes are zero-padded to two digits, and 59 s has
        // no hour or minute part at all.
        assertEquals("01h02min05s", DateUtil.getTimeStr(context, 3725));
        assertEquals("59s", DateUtil.getTimeStr(context, 59));
    }

    @Test
    public void weekMaskGivesTheLibraryDayNames() {
        Context context = RuntimeEnvironment.getApplication();
        int mask = WeekUtil.parseWeeks(1, 2, 7);
        // The names follow the library's own order, not the order of the arguments, and each name
        // is followed by a space, the last one included; an empty mask gives null, not "".
        assertEquals("Sunday Saturday Monday ", WeekUtil.getWeek(context, mask));
        assertNull(WeekUtil.getWeek(context, 0));
    }

    @Test
    public void negativeSessionIdGivesNoCommand() {
        Context context = RuntimeEnvironment.getApplication();
        WiwoGlobal.setSessinoId(context, -2);
        try {
            assertNull(ControlTools.updateSessionId(context, new byte[22]));
        } finally {
            // Resets the global session id so the negative value does not leak into other tests.
            WiwoGlobal.sessionId = 0;
        }
    }

    @Test
    public void everyTableNameMapsBackToItsNumber() {
        for (int tableNo = 1; tableNo <= 6; tableNo++) {
            // Table numbers 1 to 6 each map to a name and back to themselves.
            assertEquals(tableNo, TableUtil.getTableNoByTableName(TableUtil.getTableNameByTableNo(tableNo)));
        }
    }

    @Test
    public void localTimingKeepsItsFlagsAndPayload() {
        Timing timing = new Timing();
        timing.setYear(2030);
        timing.setMonth(1);
        timing.setDay(2);
        timing.setHour(10);
        timing.setActiveFlag(0);
        timing.setTaskType(1);
        timing.setRfid(7);
        timing.setData(3);
        timing.setIrLen(2);
        timing.setIr(new byte[] {1, 2});
        // Only the time fields may be converted; flags, RF id, data and the IR length and bytes
        // must come through unchanged.
        Timing local = TimingUtil.adjustTimeToLocal(timing);
        assertEquals(0, local.getActiveFlag());
        assertEquals(1, local.getTaskType());
        assertEquals(7, local.getRfid());
        assertEquals(3, local.getData());
        assertEquals(2, local.getIrLen());
        assertArrayEquals(new byte[] {1, 2}, local.getIr());
    }

    @Test
    public void weeklyTimingKeepsNoDate() {
        Timing timing = new Timing();
        timing.setHour(7);
        // A weekly timing has no date (year, month and day 0); converting it either way must not
        // invent one.
        assertEquals(0, TimingUtil.adjustTimeToLocal(timing).getDay());
        assertEquals(0, TimingUtil.adjustTimeToBeijing(timing).getYear());
    }
}
