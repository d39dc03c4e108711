package com.qihoo.mm.camera.ui.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.notify.NotifyCenter;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ADayWeather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PicServer;

@RunWith(RobolectricTestRunner.class)
public class LandingPageActivityTest {

    @Test
    public void morningNoticeClickOpensTheLandingPageWithTheDaysWeatherAndTheBlurredPhoto() throws Exception {
        PicServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ADayWeather day = new ADayWeather();
        day.s = "Sunny";
        day.tn = 3;
        day.tx = 9;
        day.pp = 40;
        NotifyCenter.getInstance().showWeatherNotify(4130, "Morning", "Sunny", R.mipmap.notify_main_icon,
                new ACity("102643743", "", "", "London", 0f, "Europe/London"), day);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent click = shadowOf(shadowOf(nm).getNotification(4130).contentIntent).getSavedIntent();
        assertEquals(LandingPageActivity.class.getName(),
                app.getPackageManager().resolveActivity(click, 0).activityInfo.name);

        LandingPageActivity page = Robolectric.buildActivity(LandingPageActivity.class, click).setup().get();
        assertEquals("London", ((TextView) page.findViewById(R.id.day_city)).getText().toString());
        assertEquals("40%", ((TextView) page.findViewById(R.id.rain_percent_tv)).getText().toString());
        // the picture is fetched and blurred on worker threads; the tap hint then shows over it
        View tap = page.findViewById(R.id.landing_tap);
        for (int i = 0; i < 3000 && tap.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, tap.getVisibility());

        // "Exit" closes the page
        ((ViewGroup) page.findViewById(R.id.landing_buttons)).getChildAt(1).performClick();
        assertTrue(page.isFinishing());
    }
}
