package com.qihoo.mm.camera.ui.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.weather.sdk.forecaweather.ContextProvider;
import com.weather.sdk.forecaweather.request.RequestAppInfo;
import com.weather.sdk.forecaweather.request.WeatherRequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import server.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class MorningNightSchedulerTest {

    /** Idles the main looper until the condition holds, at most 30 s. */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void morningWeatherOfTheDefaultCityIsNotifiedOncePerDay() throws Exception {
        WeatherServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ContextProvider.init(app);
        // London's forecast is fetched into the cache, as the weather service does
        final AtomicReference<Object> got = new AtomicReference<>();
        WeatherRequestManager.getInstance().fetchWeatherWithCache(new RequestAppInfo.Builder().setTimeoutMs(10000).build(), 3,
                1L, "102643743", "", "", "", (data, status, code) -> got.set(data), error -> got.set(error));
        await(() -> got.get() != null);
        assertEquals(com.weather.sdk.forecaweather.WeatherBundle.class, got.get().getClass());

        // The notice is judged on the city's clock: its zone offset puts it at five in the morning (the
        // morning slot, with the window opened at 0:00) at any hour the test runs, keeping the forecasts'
        // UTC noons on the city's own dates.
        int offset = 5 - (int) (System.currentTimeMillis() / 3600000L % 24);
        offset = offset < -11 ? offset + 24 : offset;
        SharedPrefs.putString(app, "default_city_json", new ACity("102643743", "", "", "London", offset, "").toJsonObjectStr());
        SharedPrefs.putString(app, "sp_key_morning_time", "0:00");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MorningNightScheduler.checkAndNotify();
        await(() -> !SharedPrefs.getString(app, "sp_key_morning_notify_show_time", "").isEmpty());
        assertNotNull(shadowOf(nm).getNotification(4130));

        // the same day's second check finds the slot done
        nm.cancelAll();
        MorningNightScheduler.checkAndNotify();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(4130));
    }

    @Test
    public void aCityKnownByItsOffsetKeepsItsZoneOnADeviceWithArabicDigits() {
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            ACity city = new ACity("1277333", "", "", "Bengaluru", 5.5f, "");
            assertEquals(19800000, TimeZoneResolver.getTimeZone(city).getRawOffset());
        } finally {
            Locale.setDefault(device);
        }
    }
}
