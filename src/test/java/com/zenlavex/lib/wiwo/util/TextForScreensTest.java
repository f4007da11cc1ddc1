package com.zenlavex.lib.wiwo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 25: text for the host's screens, from the library's own resources. */
@RunWith(RobolectricTestRunner.class)
public class TextForScreensTest {

    @Test
    public void durationTextUsesTheLibraryUnits() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("01h02min05s", DateUtil.getTimeStr(context, 3725));
        assertEquals("59s", DateUtil.getTimeStr(context, 59));
    }

    @Test
    public void weekMaskGivesTheLibraryDayNames() {
        Context context = RuntimeEnvironment.getApplication();
        int mask = WeekUtil.parseWeeks(1, 2, 7);
        assertEquals("Sunday Saturday Monday ", WeekUtil.getWeek(context, mask));
        assertNull(WeekUtil.getWeek(context, 0));
    }
}
