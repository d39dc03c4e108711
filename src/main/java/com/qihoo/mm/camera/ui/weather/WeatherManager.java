/*
 * Fetches weather for a location or a city id, and searches cities, through a weather SDK's
 * request manager, reached as a lazily created singleton. Each forecast request sends three
 * version strings (current, hourly, daily), taken from an in-memory per-city cache or from shared
 * preferences. A response passes through saveVersions, then handleWeatherData, then the caller's
 * listener. The caller listeners live in fields that each new request overwrites, so a response or
 * error reaches whichever listeners were registered last.
 */
package com.qihoo.mm.camera.ui.weather;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Response;
import com.qihoo.mm.camera.app.info.LocaleUtils;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;
import com.qihoo.mm.camera.ui.weather.weatheraidl.AWeatherData;
import com.qihoo.mm.camera.ui.weather.weatheraidl.LocationInfo;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.weather.sdk.forecaweather.ContextProvider;
import com.weather.sdk.forecaweather.WeatherBundle;
import com.weather.sdk.forecaweather.model.CityInfo;
import com.weather.sdk.forecaweather.model.DayWeather;
import com.weather.sdk.forecaweather.model.HourWeather;
import com.weather.sdk.forecaweather.request.RequestAppInfo;
import com.weather.sdk.forecaweather.request.ResultCallback;
import com.weather.sdk.forecaweather.request.WeatherRequestManager;
import com.weather.sdk.forecaweather.request.error.ErrorCallback;
import com.weather.sdk.forecaweather.request.error.WeatherResponseError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherManager {

    private static final String TAG = WeatherManager.class.getSimpleName();

    private static Context appContext;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile WeatherManager instance = null;
    /**
     * Passed unchanged into every city request; nothing in this class assigns it.
     */
    private static int requestType = 1;
    private Response.Listener<WeatherBundle> locationListener;
    private Response.Listener<WeatherBundle> cityListener;
    private ErrorCallback errorListener;
    private ACity currentCity;
    private ACity selectedCity;
    /**
     * Keyed by city id; each value holds the keys hourVersion, dayVersion and currVersion, as read
     * back by getVersionParams.
     */
    private Map<String, Map<String, String>> versionCache = new HashMap<>();
    /**
     * Handles location responses; versions are always persisted here, unlike city responses.
     */
    Response.Listener<WeatherBundle> responseListener = new Response.Listener<WeatherBundle>() {
        @Override
        public void onResponse(WeatherBundle weatherBundle) {
            handleResponse(weatherBundle);
        }

        // Versions and city data are stored before the caller's listener runs, so the listener can
        // read the updated state.
        public void handleResponse(WeatherBundle weatherBundle) {
            saveVersions(weatherBundle, true);
            handleWeatherData(weatherBundle);
            if (locationListener != null) {
                locationListener.onResponse(weatherBundle);
            }
        }
    };
    /**
     * Forwards SDK errors to the most recently registered errorListener; with none registered the
     * error is dropped.
     */
    private ErrorCallback errorCallback = new ErrorCallback() {
        @Override
        public void onError(WeatherResponseError error) {
            if (errorListener != null) {
                errorListener.onError(error);
            }
        }
    };
    private ResultCallback<WeatherBundle> cityResponseListener = new ResultCallback<WeatherBundle>() {
        @Override
        public void onResult(WeatherBundle weatherBundle, int code, int requestType) {
            // A result code of 1 is reported as an error carrying that code, whether or not a
            // bundle came back.
            if (code == 1) {
                if (errorListener != null) {
                    errorListener.onError(new WeatherResponseError().setErrorCode(code));
                }

            } else if (weatherBundle != null && weatherBundle.getCity() != null) {
                // Versions are persisted only for the saved city
                boolean freq = TextUtils.equals(CityStorage.getLocatingOrFirstCity(AppContextHolder.getContext()).id,
                        weatherBundle.getCity().cityId);
                // When freq is false, only the in-memory cache is updated and the preference
                // versions stay untouched.
                saveVersions(weatherBundle, freq);
                handleWeatherData(weatherBundle);
                if (cityListener != null) {
                    cityListener.onResponse(weatherBundle);
                }
            } else {
                // A missing bundle or city is also reported with the SDK's code.
                if (errorListener != null) {
                    errorListener.onError(new WeatherResponseError().setErrorCode(code));
                }
            }

        }
    };

    /**
     * Runs once, from getInstance; the SDK's ContextProvider is initialised with the application
     * context before any request is built.
     */
    private WeatherManager() {
        appContext = AppContextHolder.getContext();
        ContextProvider.init(appContext);
    }

    public static WeatherManager getInstance() {
        if (instance == null) {
            synchronized (WeatherManager.class) {
                if (instance == null) {
                    instance = new WeatherManager();
                }
            }
        }
        return instance;
    }

    public void requestByLocation(LocationInfo locationInfo, Response.Listener<WeatherBundle> onLocationListener,
            ErrorCallback errorCallback) {
        this.locationListener = onLocationListener;
        this.errorListener = errorCallback;
        // Coordinates are narrowed from double to float for the SDK call.
        float lat = (float) locationInfo.latitude;
        float lng = (float) locationInfo.longitude;
        // An empty id always takes the preference branch, so location requests use the persisted
        // versions, or "-1" when none were saved.
        Map<String, String> map = getVersionParams("");
        WeatherRequestManager.getInstance().fetchWeather(buildRequestConfig() ,
                System.currentTimeMillis(), lat, lng, "", map.get("currVersion"), map.get(
                        "hourVersion"), map.get("dayVersion"),
                responseListener, this.errorCallback);
    }

    /**
     * Returns the cached map itself for a known non-empty id; for example, after a response for
     * city "A", getVersionParams("A") gives that response's three versions, while an unknown id
     * gets a fresh map filled from preferences.
     */
    public Map<String, String> getVersionParams(String id) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(id) && versionCache != null && versionCache.size() != 0 && versionCache
                .get(id) != null) {
            params = versionCache.get(id);
        } else {
            params.put("hourVersion", SharedPrefs
                    .getString(appContext, "key_weather_local_hourversion", "-1"));
            params.put("dayVersion", SharedPrefs
                    .getString(appContext, "key_weather_local_dayversion", "-1"));
            params.put("currVersion", SharedPrefs
                    .getString(appContext, "key_weather_local_currentversion", "-1"));
        }
        return params;
    }

    public void requestByCity(String cityId, Response
            .Listener<WeatherBundle> onResponseListener,
            ErrorCallback error) {
        this.cityListener = onResponseListener;
        this.errorListener = error;
        Map<String, String> map = getVersionParams(cityId);
        if (map != null && map.size() > 0) {
            WeatherRequestManager.getInstance().fetchWeatherWithCache(buildRequestConfig() , requestType,
                    System.currentTimeMillis(), cityId, map.get("currVersion"), map.get("hourVersion"),
                    map.get("dayVersion"), cityResponseListener, errorCallback);
        }
    }

    public void requestCityList(
            String key, Response
            .Listener<List<CityInfo>> responseListener, ErrorCallback errorCallback) {
        WeatherRequestManager.getInstance().searchCities(buildRequestConfig(), key,
                System.currentTimeMillis(), responseListener, errorCallback);
    }

    /**
     * Stores nothing unless the current block and the first hourly and daily entries are present
     * and all three version strings are non-empty; only the first hourly and daily entries supply
     * versions.
     */
    public void saveVersions(WeatherBundle weatherBundle, boolean isRefreshWithFrequency) {
        if (weatherBundle != null && weatherBundle.getCurrent() != null && weatherBundle.getDaily() != null && weatherBundle
                .getDaily().size() > 0 && weatherBundle.getDaily().get(0) != null && weatherBundle.getHourly() != null && weatherBundle
                .getHourly().size() > 0 && weatherBundle.getHourly().get(0) != null && !TextUtils
                .isEmpty(weatherBundle
                        .getCurrent().currentVersion) && !TextUtils.isEmpty(((HourWeather) weatherBundle.getHourly().get(0)).version) && !TextUtils
                .isEmpty(((DayWeather) weatherBundle
                        .getDaily().get(0)).version)) {
            // Only the persisted values survive a restart and serve as the fallback for uncached
            // ids and location requests.
            if (isRefreshWithFrequency) {
                SharedPrefs
                        .putString(appContext, "key_weather_local_currentversion",
                                weatherBundle.getCurrent().currentVersion);
                SharedPrefs
                        .putString(appContext, "key_weather_local_hourversion",
                                ((HourWeather) weatherBundle.getHourly().get(0)).version);
                SharedPrefs
                        .putString(appContext, "key_weather_local_dayversion",
                                ((DayWeather) weatherBundle.getDaily().get(0)).version);
            }
            Map<String, String> map = new HashMap<>();
            map.put("hourVersion", ((HourWeather) weatherBundle.getHourly().get(0)).version);
            map.put("dayVersion", ((DayWeather) weatherBundle.getDaily().get(0)).version);
            map.put("currVersion", weatherBundle.getCurrent().currentVersion);
            // Replaces any earlier entry for this city, so the next request for it sends these
            // versions.
            versionCache.put(weatherBundle.getCity().cityId, map);
        }
    }

    /**
     * Converts the bundle to the app's weather model and stores it only when it passes validation
     * and either no locating city is saved yet or the response is for that same city; weather for
     * other cities is not saved as the default.
     */
    private void handleWeatherData(WeatherBundle bundle) {
        AWeatherData currentWeatherData = AWeatherData.fromWeatherData(bundle);
        if (AWeatherData.checkValidation(currentWeatherData)) {
            ACity locatedCity = CityStorage.getLocatingCity(appContext);
            if (locatedCity == null || TextUtils
                    .equals(locatedCity.id, currentWeatherData.mACity.id)) {
                saveCity(currentWeatherData.mACity, currentWeatherData);
            }
        }
    }

    /**
     * Rewrites the saved locating city with the response's id, name and area, points both city
     * fields at it, and saves its weather as the default city weather.
     */
    private void saveCity(ACity weatherCity, AWeatherData weatherData) {
        CityStorage.saveLocatingCity(appContext, weatherCity.id, weatherCity.name,
                weatherCity.area);
        selectedCity = weatherCity;
        currentCity = weatherCity;
        WeatherLocalUtils.saveDefaultCityWeather(weatherData);
    }

    /**
     * Builds a new config on every call: two retries, a 2500 ms timeout, backoff multiplier 1.0,
     * language and area from the device locale, and the platform SDK level from
     * Build.VERSION.SDK_INT.
     */
    public RequestAppInfo buildRequestConfig() {
        String pkgName = appContext.getPackageName();
        RequestAppInfo.Builder builder = new RequestAppInfo.Builder();
        builder.setPkgName(pkgName)
                .setBackoffMultiplier(1.0f)
                .setRetryCount(2)
                .setTimeoutMs(2500)
                .setAppIntVersion("" + 59)
                .setLanguage(LocaleUtils.getLanguage(appContext))
                .setSdkIntVersion("" + Build.VERSION.SDK_INT)
                .setArea(LocaleUtils.getCountry(appContext))
                .setAppVersionName("1.3.3.3059")
                .setUiVersion("10015");

        return builder.build();
    }
}
