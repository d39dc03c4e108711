package com.seltarix.lockscreen.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.seltarix.lockscreen.util.LockScreenLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DismissActivityTest {
    private DismissActivity start(boolean show) {
        Application app = RuntimeEnvironment.getApplication();
        LockScreenLauncher.startDismissActivity(app, show, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(DismissActivity.class, intent).setup().get();
    }

    @Test
    public void staysUntilTheFloatLockScreenIsDismissed() {
        DismissActivity.DismissState.getInstance().setDismissed(false);
        DismissActivity activity = start(true);
        assertFalse(activity.isFinishing());
        DismissActivity.sendDismissBroadcast(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(start(true).isFinishing());
        DismissActivity.DismissState.getInstance().setDismissed(false);
        assertTrue(start(false).isFinishing());
    }
}
