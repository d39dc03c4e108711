package com.qihoo.mm.camera.ui.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.notify.NotifyCenter;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ADayWeather;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A class of its own: the manager is a singleton that takes its dismiss broadcasts through the first test's app. */
@RunWith(RobolectricTestRunner.class)
public class HeadsUpManagerTest {

    @Test
    public void aSecondWeatherHeadsUpWithTheSameIdReplacesTheFirst() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        ACity city = new ACity("102643743", "", "", "London", 0f, "Europe/London");
        NotifyCenter.getInstance().showWeatherNotify(4131, "Evening", "Rain", R.mipmap.notify_main_icon, city, new ADayWeather());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View first = wm.getViews().get(0);
        // the app is in the background, where a dismiss goes through the broadcast
        NotifyCenter.getInstance().showWeatherNotify(4131, "Evening", "Snow", R.mipmap.notify_main_icon, city, new ADayWeather());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, wm.getViews().size());
        assertNotSame(first, wm.getViews().get(0));
    }
}
