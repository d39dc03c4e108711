package com.qihoo.mm.camera.ui.weather;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.weather.sdk.forecaweather.ContextProvider;
import com.weather.sdk.forecaweather.WeatherBundle;
import com.weather.sdk.forecaweather.request.RequestAppInfo;
import com.weather.sdk.forecaweather.request.WeatherRequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import server.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class MorningNightSchedulerTest {
    private static final String[][] CITIES = {{"102643743", "London", "Europe/London"},
            {"101850147", "Tokyo", "Asia/Tokyo"}, {"105128616", "New York", "America/New_York"}};

    @Test
    public void cachedWeatherOfTheDefaultCityIsNotifiedOncePerSlot() throws Exception {
        WeatherServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        ContextProvider.init(app);
        String[] city = CITIES[0];
        for (String[] c : CITIES) {
            int hour = Calendar.getInstance(TimeZone.getTimeZone(c[2])).get(Calendar.HOUR_OF_DAY);
            if (hour != 11 && hour != 23) {
                city = c;
                break;
            }
        }
        // the weather of the city is fetched into the cache, as the weather service does
        final AtomicReference<WeatherBundle> got = new AtomicReference<>();
        WeatherRequestManager.getInstance().fetchWeatherWithCache(new RequestAppInfo.Builder().setTimeoutMs(2500).build(), 3,
                1L, city[0], "", "", "", (data, status, code) -> got.set(data), error -> { });
        for (int i = 0; i < 3000 && got.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SharedPrefs.putString(app, "default_city_json", new ACity(city[0], "", "", city[1], 0f, city[2]).toJsonObjectStr());
        // the notice windows open at midnight and at noon
        SharedPrefs.putString(app, "sp_key_morning_time", "0:00");
        SharedPrefs.putString(app, "sp_key_night_time", "12:00");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MorningNightScheduler.checkAndNotify();
        String[] shown = {"sp_key_morning_notify_show_time", "sp_key_night_notify_show_time"};
        for (int i = 0; i < 3000 && SharedPrefs.getString(app, shown[0], "").isEmpty() && SharedPrefs.getString(app, shown[1], "").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        boolean morning = shadowOf(nm).getNotification(4130) != null;
        assertNotNull(shadowOf(nm).getNotification(morning ? 4130 : 4131));
        assertTrue(SharedPrefs.getString(app, shown[morning ? 0 : 1], "").length() > 0);

        nm.cancelAll();
        MorningNightScheduler.checkAndNotify();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(morning ? 4130 : 4131));
    }
}
