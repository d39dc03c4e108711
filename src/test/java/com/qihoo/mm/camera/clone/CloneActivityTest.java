package com.qihoo.mm.camera.clone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloneActivityTest {

    @Test
    public void theCloneCameraOpensFromItsLauncherAndBackLeaves() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startClone(caller, 1);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        CloneActivity clone = Robolectric.buildActivity(CloneActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(clone.isFinishing());
        // Nothing is being processed, so back is not held.
        clone.onBackPressed();
        assertTrue(clone.isFinishing());
    }
}
