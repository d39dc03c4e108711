package com.prirara.module.sdk.adconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prirara.module.sdk.stat.counter.AdStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SlotConfigTest {
    @Test
    public void digitConfigEnablesTheSlotPerScene() {
        SlotConfig slot = new SlotConfig();
        slot.setDigitConfig("0111");
        assertTrue(slot.isFlagEnabled(null, 1));
        assertFalse(slot.isFlagEnabled(null, 2));
        assertTrue(slot.isFlagEnabled(null, 3));
        slot.setDigitConfig("01");
        assertTrue(slot.isFlagEnabled(null, 2));
    }

    @Test
    public void valueFollowsTodaysRequestCountOfThePlacement() {
        Context context = RuntimeEnvironment.getApplication();
        SlotConfig slot = new SlotConfig();
        slot.ranges = new HashMap<>();
        slot.ranges.put("0-1", "first-unit");
        slot.ranges.put("2-9", "later-unit");
        slot.resolveValue(context, 0, 3001);
        assertEquals("first-unit", slot.getSelectedValue());
        AdStats.recordRequest(context, 3001);
        AdStats.recordRequest(context, 3001);
        slot.resolveValue(context, 0, 3001);
        assertEquals("later-unit", slot.getSelectedValue());
    }
}
