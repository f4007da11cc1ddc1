package com.zenlavex.lib.wiwo.util;

import static org.junit.Assert.assertEquals;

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
}
