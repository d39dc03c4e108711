package com.qihoo.mm.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qihoo.mm.camera.ui.IntentLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppEnterActivityTest {

    @Test
    public void launcherReachesHomeWithItsFrom() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CameraApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppEnterActivity.class.getName(), launch.getComponent().getClassName());

        Robolectric.buildActivity(AppEnterActivity.class, IntentLauncher.createAppEnterIntent(app, 17)).setup();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(17, home.getIntExtra("extra_from", -1));
        Robolectric.buildActivity(HomeActivity.class, home).setup().pause().stop().destroy();
    }

    @Test
    public void launcherWithoutFromLeavesHomeItsDefault() {
        Robolectric.buildActivity(AppEnterActivity.class).setup();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertFalse(home.hasExtra("extra_from"));
    }
}
