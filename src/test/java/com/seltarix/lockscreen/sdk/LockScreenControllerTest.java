package com.seltarix.lockscreen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.qihoo.mm.camera.lockscreen.SmartLockConfig;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.seltarix.lockscreen.activity.MobileChargingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockScreenControllerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        java.lang.reflect.Field f = LockScreenController.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private void start(int batteryStatus) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, batteryStatus)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        SmartLockConfig.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffWhileChargingShowsTheLockScreen() {
        start(BatteryManager.BATTERY_STATUS_CHARGING);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MobileChargingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("extra_from", 0));
    }

    @Test
    public void screenOffOnBatteryShowsNothing() {
        start(BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void taskRunsAfterTheLockScreenIsDismissedOrThroughJustGoWhenKeyguardIsOn() {
        start(BatteryManager.BATTERY_STATUS_CHARGING);
        android.app.Activity lock = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        LockScreenController.getInstance().setActivity(lock);
        final int[] runs = {0};
        LockScreenSdk.getInstance().executeTask(new DelayedTask(1000) {
            @Override
            public void run() {
                runs[0]++;
            }
        });
        assertEquals(true, lock.isFinishing());
        assertEquals(0, runs[0]);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertEquals(1, runs[0]);

        shadowOf((android.app.KeyguardManager) app.getSystemService(android.content.Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        android.app.Activity lock2 = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        LockScreenController.getInstance().setActivity(lock2);
        shadowOf(app).clearNextStartedActivities();
        LockScreenSdk.getInstance().executeTask(new DelayedTask(0) {
            @Override
            public void run() {
                runs[0]++;
            }
        });
        Intent justGo = shadowOf(app).getNextStartedActivity();
        assertEquals(com.seltarix.lockscreen.activity.JustGo.class.getName(), justGo.getComponent().getClassName());
        // an insecure keyguard: JustGo dismisses it and runs the task at its first draw
        android.app.Activity go = org.robolectric.Robolectric.buildActivity(com.seltarix.lockscreen.activity.JustGo.class, justGo).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, runs[0]);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(true, go.isFinishing());
    }
}
