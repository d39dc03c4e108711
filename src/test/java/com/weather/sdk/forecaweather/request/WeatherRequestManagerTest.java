package com.weather.sdk.forecaweather.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.Response;
import com.weather.sdk.forecaweather.ContextProvider;
import com.weather.sdk.forecaweather.WeatherBundle;
import com.weather.sdk.forecaweather.model.CityInfo;
import com.weather.sdk.forecaweather.request.error.ErrorCallback;
import com.weather.sdk.forecaweather.request.error.WeatherResponseError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherRequestManagerTest {
    private final RequestAppInfo info = new RequestAppInfo.Builder().setPkgName("pola.cam.video.android")
            .setTimeoutMs(10000).setRetryCount(0).setBackoffMultiplier(1f).build();
    private final AtomicReference<Object[]> result = new AtomicReference<>();
    private final ErrorCallback onError = new ErrorCallback() {
        @Override
        public void onError(WeatherResponseError error) {
            result.set(new Object[]{null, -1, error.getErrorCode()});
        }
    };
    private final ResultCallback<WeatherBundle> onResult = new ResultCallback<WeatherBundle>() {
        @Override
        public void onResult(WeatherBundle data, int status, int code) {
            result.set(new Object[]{data, status, code});
        }
    };

    @Before
    public void setUp() {
        WeatherServer.start();
        ContextProvider.init(RuntimeEnvironment.getApplication());
    }

    private Object[] await() throws InterruptedException {
        for (int i = 0; i < 3000 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Object[] r = result.getAndSet(null);
        assertNotNull("no answer", r);
        return r;
    }

    @Test
    public void fetchesWeatherThenAnswersUnchangedVersionsFromCache() throws Exception {
        WeatherRequestManager.getInstance().fetchWeatherWithCache(info, 3, 1L, "102643743", "", "", "", onResult, onError);
        Object[] r = await();
        WeatherBundle bundle = (WeatherBundle) r[0];
        assertTrue(bundle.isValid());
        assertEquals("London", bundle.getCity().cityName);
        assertEquals(2, r[1]);

        // the same versions again: the server answers "not modified" and the cache fills the bundle
        WeatherRequestManager.getInstance().fetchWeatherWithCache(info, 1, 2L, "102643743", "c11", "h11", "d11", onResult, onError);
        r = await();
        assertEquals(1, r[1]);
        assertEquals(1, r[2]);
        assertEquals(6, ((WeatherBundle) r[0]).getHourly().size());
    }

    @Test
    public void unknownCityIsAnError() throws Exception {
        WeatherRequestManager.getInstance().fetchWeatherWithCache(info, 1, 3L, "999", "", "", "", onResult, onError);
        assertEquals(3, await()[2]);
    }

    @Test
    public void searchAndLocate() throws Exception {
        final AtomicReference<List<CityInfo>> found = new AtomicReference<>();
        WeatherRequestManager.getInstance().searchCities(info, "york", 4L, new Response.Listener<List<CityInfo>>() {
            @Override
            public void onResponse(List<CityInfo> response) {
                found.set(response);
                result.set(new Object[0]);
            }
        }, onError);
        await();
        assertEquals("105128616", found.get().get(0).cityId);

        WeatherRequestManager.getInstance().searchCities(info, "atlantis", 5L, null, onError);
        assertEquals(4, await()[2]);

        WeatherRequestManager.getInstance().fetchWeather(info, 6L, 35.6f, 139.7f, "", "", "", "", new Response.Listener<WeatherBundle>() {
            @Override
            public void onResponse(WeatherBundle response) {
                result.set(new Object[]{response});
            }
        }, onError);
        assertEquals("Tokyo", ((WeatherBundle) await()[0]).getCityInfo().cityName);
    }
}
