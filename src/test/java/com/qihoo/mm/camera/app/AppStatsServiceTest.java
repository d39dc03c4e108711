package com.qihoo.mm.camera.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;

import com.qihoo.mm.camera.service.CoreService;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppStatsServiceTest {

    /** Runs the refreshes queued on the stats thread. */
    private static void refresh(AppStatsService stats, int times) {
        for (int i = 0; i < times; i++) {
            stats.requestRefresh();
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && "AppStats".equals(t.getName()) && ((HandlerThread) t).getLooper() != null) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
    }

    @Test
    public void aProcessKeptAliveOverThreeRoundsAndHalfAMinuteIsCountedOnceAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.other.app", 500, new String[]{"com.other.app"});
        other.uid = 10050;
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        AppStatsService stats = (AppStatsService) service.onBind(new Intent("com.qihoo.security.service.APPSTATS"));

        refresh(stats, 3);
        assertEquals(0, stats.getCount("com.other.app", 0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        refresh(stats, 2);
        assertEquals(1, stats.getCount("com.other.app", 0));
        assertEquals(Collections.singletonList("com.other.app"), stats.getTopPackages(0));
        // the count is kept in the app's files and read back by the next instance
        AppStatsService next = new AppStatsService(app);
        refresh(next, 0);
        assertEquals(1, next.getCount("com.other.app", 0));
    }
}
