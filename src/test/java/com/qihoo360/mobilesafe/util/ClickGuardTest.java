package com.qihoo360.mobilesafe.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClickGuardTest {

    @Test
    public void aSecondTapOnTheSameTargetSoonAfterIsDropped() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        assertFalse(ClickGuard.isFastClick(1));
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertTrue(ClickGuard.isFastClick(1));
        assertFalse("other targets have their own guard", ClickGuard.isFastClick(2));

        ShadowSystemClock.advanceBy(Duration.ofMillis(ClickGuard.INTERVAL_MS));
        assertFalse(ClickGuard.isFastClick(1));
    }
}
