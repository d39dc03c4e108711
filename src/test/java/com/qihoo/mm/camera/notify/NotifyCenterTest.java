package com.qihoo.mm.camera.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.weather.activity.LandingPageActivity;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ADayWeather;

import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyCenterTest {
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void newFunctionPushGoesToStatusBarAndLockScreenOnceEveryThreeDays() {
        NotifyScheduler.checkNewFunctionNotify();
        assertNotNull(shadowOf(nm).getNotification(NotifyCenter.ID_NEW_FUNCTION));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent card = sent.get(sent.size() - 1);
        assertEquals("com.qihoo.mm.camera.notify.NEW_FUNCTION", card.getAction());
        assertEquals(NotifyCenter.ID_NEW_FUNCTION, card.getIntExtra("notify_id", -1));
        assertEquals("com.qihoo.mm.camera.notify.NEW_FUNCTION", ((Intent) card.getParcelableExtra("notify_intent")).getAction());

        NotifyCenter.getInstance().cancel(NotifyCenter.ID_NEW_FUNCTION);
        // a day later only the two-hour gap has passed, not the three days
        long dayAgo = System.currentTimeMillis() - 86400000L;
        SharedPrefs.putLong(app, "key_new_function_notify_show_time", dayAgo);
        NotifyUtils.setNotifyShowTime(app, dayAgo);
        NotifyScheduler.checkNewFunctionNotify();
        assertNull(shadowOf(nm).getNotification(NotifyCenter.ID_NEW_FUNCTION));
    }

    @Test
    public void eveningWeatherHeadsUpOpensTheLandingPageAndGoesAway() {
        NotifyCenter.getInstance().showWeatherNotify(4131, "Evening", "Rain", R.mipmap.notify_main_icon,
                new ACity("102643743", "", "", "London", 0f, "Europe/London"), new ADayWeather());
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        assertEquals(1, shown.size());
        shown.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.qihoo.mm.camera.weather.ACTION_EVENING", open.getAction());
        assertEquals(LandingPageActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        assertNull(shadowOf(nm).getNotification(4131));
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
    }

    /** The app reads the wall clock, so the last show time is moved back instead. */
    private void twoHoursPass() {
        NotifyUtils.setNotifyShowTime(app, NotifyUtils.getNotifyShowTime(app) - 121 * 60000L);
    }

    @Test
    public void pushesKeepTwoHoursApartAndAtMostFourADay() {
        NotifyCenter center = NotifyCenter.getInstance();
        center.showLiveNotify();
        center.showWeekendNotify();
        assertNotNull(shadowOf(nm).getNotification(NotifyCenter.ID_LIVE));
        assertNull(shadowOf(nm).getNotification(NotifyCenter.ID_WEEKEND));
        for (int id : new int[]{NotifyCenter.ID_WEEKEND, NotifyCenter.ID_HOME_UPDATE, NotifyCenter.ID_NEW_FUNCTION}) {
            twoHoursPass();
            if (id == NotifyCenter.ID_WEEKEND) {
                center.showWeekendNotify();
            } else if (id == NotifyCenter.ID_HOME_UPDATE) {
                center.showHomeUpdateNotify();
            } else {
                center.showNewFunctionNotify();
            }
            assertNotNull(shadowOf(nm).getNotification(id));
        }
        twoHoursPass();
        center.showSlotsNotify(3);
        assertNull(shadowOf(nm).getNotification(NotifyCenter.ID_SLOTS));
    }
}
