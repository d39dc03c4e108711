/*
 * Drives weather refreshes: a singleton binds to a weather service in CoreService, runs its work
 * on a private HandlerThread, and forwards results to weatherListener and errorListener when they
 * are set. requestWeather and requestWeatherNow queue a message, and handleMessage calls
 * handleUpdate. handleUpdate may start a location fix and, depending on the request method and the
 * morning/night window, asks the service for every stored city. Location fixes and weather results
 * come back through locationCallback and serviceCallback, which save the city, post a ToggleEvent
 * and notify the listener. After release, the next requestWeather restarts the worker thread.
 */
package com.qihoo.mm.camera.ui.weather;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.volley.Response;
import com.meldabex.location.LocationConfig;
import com.meldabex.location.locations.GPSLocation;
import com.meldabex.location.locations.IPLocation;
import com.meldabex.location.locations.LocationDelayedSet;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.eventbus.ToggleEvent;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.service.CoreService;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ACurrentWeather;
import com.qihoo.mm.camera.ui.weather.weatheraidl.AWeatherData;
import com.qihoo.mm.camera.ui.weather.weatheraidl.LocationInfo;
import com.qihoo.mm.camera.ui.weather.weatheraidl.WeatherInterfaces;
import com.qihoo.mm.camera.ui.weather.weatheraidl.WeatherRequestListener;
import com.qihoo.mm.camera.utils.TimeFormatUtils;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ServiceBinder;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.weather.sdk.forecaweather.cache.WeatherCache;
import com.weather.sdk.forecaweather.model.CityInfo;
import com.weather.sdk.forecaweather.request.error.ErrorCallback;
import com.weather.sdk.forecaweather.request.error.WeatherResponseError;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class WeatherLocalUtils implements Handler.Callback {

    private static volatile WeatherLocalUtils instance = null;
    /**
     * Static, so the last delay given to requestWeather controls the repeat; when positive, each
     * message 100 requeues itself with this delay.
     */
    public static long requestDelay = 0;
    /**
     * Delay in ms (1,800,000 = 30 minutes) after which message 300 runs the next MORNING_AND_NIGHT
     * update; a value of 0 or less ends the repeat.
     */
    public static long retryInterval = 1800000L;
    public static int pendingErrorCode = -1;

    private AWeatherData weatherData;

    private HandlerThread workerThread;
    /**
     * True while no worker thread is running; initWorkerThread only creates a thread when this is
     * true, and release sets it from the result of quitSafely.
     */
    private boolean workerStopped = true;
    private Handler workerHandler;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Response.Listener<AWeatherData> weatherListener;
    private ErrorCallback errorListener;
    private RequestMethod requestMethod;
    /**
     * Set to true while a MORNING_AND_NIGHT update checks for location; when it is false and a fix
     * is pending (marker 0), shouldRequestLocation always asks for a new fix.
     */
    private boolean morningRequest;
    /**
     * 30 minutes; the minimum gap between location requests while no fix has been recorded yet.
     */
    private long locationRefreshInterval = 1800000L;
    private LocationDelayedSet locationSet;
    private WeatherInterfaces weatherService;

    private boolean showNetworkError = false;

    /**
     * 3 hours; the age after which the last successful fix counts as stale.
     */
    private long cacheExpiryMillis = 10800000L;

    /**
     * A non-null fix stores its time in place of the 0 marker, hands the coordinates to the
     * service and cancels the timeout message 400; the location set is released in either case.
     */
    private LocationProvider.LocationCallback locationCallback = new LocationProvider.LocationCallback() {
        @Override
        public void onLocation(LocationInfo info) {
            if (info != null) {
                SharedPrefs.putLong(AppContextHolder.getContext(), "key_location_week_queek", System.currentTimeMillis());
                dispatchLocation(info);
                workerHandler.removeMessages(400);
            }
            releaseLocation();
        }
    };
    /**
     * 30 s; the delay of message 400, which stops locating and reports error code 13 if no fix has
     * arrived.
     */
    private long locationTimeoutMillis = 30000L;
    /**
     * Shared listener for both location and city requests; it is removed from the service once a
     * weather result, or a null one, arrives.
     */
    private WeatherRequestListener serviceCallback = new WeatherRequestListener.Stub() {
        @Override
        public void onProgress(int progress) throws RemoteException {
        }

        @Override
        public void onCityList(List<ACity> cities) throws RemoteException {
        }

        @Override
        public void onWeatherData(AWeatherData weatherData, int type) throws RemoteException {
            // type 0 stores the city as located and 1 as selected (see saveCityByType); the
            // ToggleEvent is posted before the listener runs.
            if (weatherData != null) {
                EventBus.getDefault().post(new ToggleEvent(true));
                WeatherLocalUtils.this.weatherData = weatherData;
                saveCityByType(weatherData.mACity, type);
                if (weatherListener != null) {
                    weatherListener.onResponse(weatherData);
                }

            } else {
                if (errorListener != null) {
                    // A null result is reported to the error listener as code 4.
                    errorListener.onError(new WeatherResponseError().setErrorCode(4));
                }
            }
            if (weatherService != null && serviceCallback != null) {
                weatherService.removeListener(serviceCallback);
            }
        }

        @Override
        public void onError(int code) throws RemoteException {
            handleErrorCode(code);
            if (errorListener != null) {
                errorListener.onError(new WeatherResponseError().setErrorCode(code));
            }
        }
    };

    /**
     * Binding is asynchronous, so weatherService stays null until onServiceConnected, and requests
     * made before then are skipped without error.
     */
    private WeatherLocalUtils() {
        bindWeatherService();
        initWorkerThread();
        LocationConfig.initUIVersion(10015);
    }


    /**
     * Double-checked locking on the volatile field builds a single instance even when the first
     * calls come at the same time.
     */
    public static WeatherLocalUtils getInstance() {
        if (instance == null) {
            synchronized (WeatherManager.class) {
                if (instance == null) {
                    instance = new WeatherLocalUtils();
                }
            }
        }
        return instance;
    }

    /**
     * The buffer is sized by available() and filled with one read, then decoded with the platform
     * default charset; any failure returns an empty string.
     */
    public static String readAssetFile(Context context, String file) {
        String result = "";
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            result = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Switches to MORNING_AND_NIGHT and replaces any pending message 300 with a new one after
     * delay; while workerStopped is true, nothing is queued. Exceptions are swallowed.
     */
    private void scheduleDelayedUpdate(long delay) {
        try {
            requestMethod = RequestMethod.MORNING_AND_NIGHT;
            if (!workerStopped) {
                workerHandler.removeMessages(300);
            }
            if (!workerStopped && !workerHandler.sendEmptyMessageDelayed(300, delay)) {
                initWorkerThread();
                workerHandler.sendEmptyMessageDelayed(300, delay);
            }
        } catch (Exception e) {
        }
    }

    public static void saveSelectedCity(ACity cityJson) {
        if (cityJson != null) {
            SharedPrefs.putString(AppContextHolder.getContext(), "key_weather_had_select_city_name", cityJson.toJsonObjectStr());
        }
    }

    /**
     * 0 marks a located city and 1 a user-selected one; other types are not stored.
     */
    public static void saveCityByType(ACity cityJson, int cityType) {
        if (cityType == 0) {
            saveLocatedCity(cityJson);
        } else if (cityType == 1) {
            saveSelectedCity(cityJson);
        }
    }

    /**
     * Writes the two current-weather fields to preferences only when the stored code is empty or
     * either stored value differs from the new data.
     */
    public static void saveDefaultCityWeather(AWeatherData data) {
        if (data != null && data.mACurrentWeather != null) {
            ACurrentWeather aCurrent = data.mACurrentWeather;
            String code = SharedPrefs.getString(AppContextHolder.getContext(), "default_city_current_weather_code");
            int temp = SharedPrefs.getInt(AppContextHolder.getContext(), "default_city_current_weather_temp", 0);
            if (TextUtils.isEmpty(code) || !TextUtils.equals(code, aCurrent.s) || temp != aCurrent.t) {
                SharedPrefs.putString(AppContextHolder.getContext(), "default_city_current_weather_code", aCurrent.s);
                SharedPrefs.putInt(AppContextHolder.getContext(), "default_city_current_weather_temp", aCurrent.t);
            }
        }
    }


    /**
     * serviceCallback is registered before the fix is sent so that the resulting weather reaches
     * it; nothing happens while the service is unbound.
     */
    private void dispatchLocation(LocationInfo info) {
        try {
            if (weatherService != null) {
                weatherService.addListener(serviceCallback);
                weatherService.updateLocation(info);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void saveLocationRequestTime(long time) {
        SharedPrefs.putLong(AppContextHolder.getContext(), "key_request_location_time", time);
    }

    public static void saveLocatedCity(ACity cityJson) {
        if (cityJson != null) {
            SharedPrefs.putString(AppContextHolder.getContext(), "key_weather_had_location_city_name", cityJson.toJsonObjectStr());
        }
    }

    public static void saveDefaultCityJson(ACity cityJson) {
        if (cityJson != null) {
            SharedPrefs.putString(AppContextHolder.getContext(), "default_city_json", cityJson.toJsonObjectStr());
        }
    }

    public static String getSelectedCityName() {
        ACity aCity = getSelectedCity();
        return aCity != null ? aCity.name : null;
    }

    /**
     * The city is stored as the string from toJsonObjectStr and rebuilt with ACity's string
     * constructor; a missing or empty value returns null.
     */
    public static ACity getSelectedCity() {
        String selectedCityStr = SharedPrefs.getString(AppContextHolder.getContext(), "key_weather_had_select_city_name", "");
        return !TextUtils.isEmpty(selectedCityStr) ? new ACity(selectedCityStr) : null;
    }

    public static String getLocatedCityName() {

        ACity aCity = getLocatedCity();
        return aCity != null ? aCity.name : null;
    }

    public static ACity getLocatedCity() {

        String locatedCityStr = SharedPrefs.getString(AppContextHolder.getContext(), "key_weather_had_location_city_name", "");
        return !TextUtils.isEmpty(locatedCityStr) ? new ACity(locatedCityStr) : null;
    }

    /**
     * Creates a thread only when the previous one is marked stopped, so repeated calls reuse the
     * running worker; its handler delivers messages to handleMessage on that thread.
     */
    private void initWorkerThread() {
        if (workerStopped) {
            workerStopped = false;
            workerThread = new HandlerThread("weather_locatin");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper(), this);
        }
    }

    /**
     * MORNING_AND_NIGHT may start locating and then requests all cities only inside a morning or
     * night window not yet notified. LOCAL_SCREEN clears the cached data and requests every stored
     * city at once.
     */
    private void handleUpdate() {
        switch (requestMethod) {
            case MORNING_AND_NIGHT:
                // Stays true unless cities are actually requested, which affects the next
                // shouldRequestLocation check.
                morningRequest = true;
                requestLocationIfNeeded();
                if (needMorningOrNightNotify()) {
                    morningRequest = false;
                    requestForCities();
                }
                break;
            case LOCAL_SCREEN:
                weatherData = null;
                requestForCities();
                break;
        }
    }

    /**
     * Sends one service request per city with a non-empty id, located city first; with no cities
     * stored it falls back to requestLocationIfNeeded.
     */
    private void requestForCities() {
        List<ACity> cities = CityStorage.getAllCities(AppContextHolder.getContext());
        if (cities != null && cities.size() > 0) {
            for (ACity city : cities) {
                if (city != null && !TextUtils.isEmpty(city.id)) {
                    requestWeatherByCity(city.id);
                }
            }
        } else {
            requestLocationIfNeeded();
        }
    }

    /**
     * Works in the default city's time zone. The default city comes from the stored JSON, or else
     * from the cached info of the located or first saved city, which is then saved as the new
     * default.
     */
    private boolean needMorningOrNightNotify() {
        Calendar calendar = Calendar.getInstance();
        ACity defaultCity = null;
        String defaultCityStr = SharedPrefs.getString(AppContextHolder.getContext(), "default_city_json", "");
        if (!TextUtils.isEmpty(defaultCityStr)) {
            defaultCity = new ACity(defaultCityStr);
        } else {
            ACity aCity = CityStorage.getLocatingOrFirstCity(AppContextHolder.getContext());
            if (aCity != null) {
                CityInfo cityInfo = WeatherCache.loadCity(aCity.id);
                if (cityInfo != null) {
                    defaultCity = ACity.fromeCity(cityInfo);
                    if (defaultCity != null && !TextUtils.isEmpty(defaultCity.id)) {
                        SharedPrefs.putString(AppContextHolder.getContext(), "default_city_json", defaultCity.toJsonObjectStr());
                    }
                }
            }
        }
        TimeZone timeZone = TimeZoneResolver.getTimeZone(defaultCity);
        calendar.setTimeZone(timeZone);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        boolean mornNightIsShowing = false;
        // Between 6:00 and 10:59, or between 18:00 and 22:59, this is true when that window's
        // stored show date differs from today's date formatted in the same zone; outside both
        // windows it stays false.
        if (isMorningHour(hour)) {
            String showTime = SharedPrefs.getString(AppContextHolder.getContext(), "sp_key_morning_notify_show_time", "");
            mornNightIsShowing = !TextUtils.equals(showTime, TimeFormatUtils.formatDotDate(timeZone, calendar.getTimeInMillis()));
        } else if (isNightHour(hour)) {
            String showTime = SharedPrefs.getString(AppContextHolder.getContext(), "sp_key_night_notify_show_time", "");
            mornNightIsShowing = !TextUtils.equals(showTime, TimeFormatUtils.formatDotDate(timeZone, calendar.getTimeInMillis()));
        }
        // For example, at 07:31 with no morning show date stored for today the result is true; at
        // 07:30 it is false.
        int min = calendar.get(Calendar.MINUTE);
        boolean halfHour = min % 30 == 0;
        // never on the full or half hour
        return !halfHour && mornNightIsShowing;
    }

    /**
     * On the very first request the marker is set to 0, meaning requested but no fix yet. The
     * request time is then saved, locating starts, and message 400 is queued as a timeout that a
     * fix cancels.
     */
    private void requestLocationIfNeeded() {
        if (shouldRequestLocation()) {
            if (locationCallback != null) {
                if (SharedPrefs.getLong(AppContextHolder.getContext(), "key_location_week_queek", -1L) == -1L) {
                    SharedPrefs.putLong(AppContextHolder.getContext(), "key_location_week_queek", 0L);
                }
                saveLocationRequestTime(System.currentTimeMillis());
                startLocating();
                if (!workerStopped) {
                    workerHandler.sendEmptyMessageDelayed(400, locationTimeoutMillis);
                }
            }
        }
    }

    /**
     * Any earlier location set is torn down first, so only one runs at a time; GPS is the main
     * source, and an IP lookup is added as a one-time assist after 5000 ms. Errors from the
     * location library are swallowed.
     */
    private void startLocating() {
        stopLocating();
        try {
            locationSet = new LocationDelayedSet(new com.meldabex.location.LocationListener() {
                @Override
                public void onLocationChange(com.meldabex.location.LocationInfo from) {
                    if (from != null) {
                        if (from.locationType == 1) {
                        }
                        if (locationCallback != null) {
                            // Only latitude and longitude are copied into the app's LocationInfo.
                            LocationInfo aLocationInfo = new LocationInfo();
                            aLocationInfo.latitude = from.latitude;
                            aLocationInfo.longitude = from.longitude;
                            locationCallback.onLocation(aLocationInfo);
                        }
                    }
                }

                @Override
                public void onLocationException(Exception e) {
                }
            });
            locationSet.addLocation(new GPSLocation(AppContextHolder.getContext()));
            locationSet.addSingleUseDelayedAssistLocation(new IPLocation(AppContextHolder.getContext()), 5000L);
            locationSet.startLocation(true);
        } catch (Exception e) {
        }
    }

    private void stopLocating() {
        try {
            if (locationSet != null) {
                locationSet.stopLocation();
                locationSet.destroyLocation();
                locationSet = null;
            }
        } catch (Exception e) {
        }
    }

    private long getLastLocationRequestTime() {
        return SharedPrefs.getLong(AppContextHolder.getContext(), "key_request_location_time", -1L);
    }

    private void releaseLocation() {
        stopLocating();
    }

    /**
     * No fix is requested once the user has picked a city. Otherwise a marker of -1 or the
     * LOCAL_SCREEN method always locates. Marker 0 locates after 30 minutes since the last
     * request, or at once when this is not a morning request. A stored fix time locates when that
     * fix is over 3 hours old, so a fix at 09:00 permits a new one only after 12:00.
     */
    private boolean shouldRequestLocation() {
        if (TextUtils.isEmpty(getSelectedCityName())) {
            long locationTag = SharedPrefs.getLong(AppContextHolder.getContext(), "key_location_week_queek", -1L);
            if (-1 != locationTag && requestMethod != RequestMethod.LOCAL_SCREEN) {
                if (locationTag == 0) {
                    return System.currentTimeMillis() - getLastLocationRequestTime() > locationRefreshInterval || !morningRequest;
                } else {
                    return System.currentTimeMillis() - locationTag > cacheExpiryMillis;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The connection sets weatherService and clears it again; BIND_AUTO_CREATE starts the service
     * if it is not already running.
     */
    private void bindWeatherService() {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                weatherService = null;
            }

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                weatherService = WeatherInterfaces.Stub.asInterface(iBinder);
            }
        };
        ServiceBinder.bindService(AppContextHolder.getContext(), CoreService.class, "com.example.android.action.WeatherService", connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Stores the method and the delay before queuing message 100; a negative delay sends the
     * message at once and, being not positive, does not repeat.
     */
    public void requestWeather(RequestMethod method, long delay) {
        requestMethod = method;
        requestDelay = delay;
        if (workerStopped) {
            initWorkerThread();
        }
        workerHandler.sendEmptyMessageDelayed(100, delay < 0 ? 0 : delay);
    }


    /**
     * serviceCallback is registered on every call before the city request; a RemoteException is
     * only printed.
     */
    public void requestWeatherByCity(String cityId) {
        try {
            if (weatherService != null) {
                weatherService.addListener(serviceCallback);
                weatherService.requestWeather(cityId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    public void setShowNetworkError(boolean showNetworkError) {
        this.showNetworkError = showNetworkError;
    }

    public boolean isMorningHour(int hourOfGround) {
        return hourOfGround >= 6 && hourOfGround < 11;
    }

    /**
     * Queues an update for now, which then repeats every retryInterval through message 300.
     */
    public void requestWeatherNow() {
        scheduleDelayedUpdate(0);
    }

    public boolean isNightHour(int hourOfGround) {
        return hourOfGround >= 18 && hourOfGround < 23;
    }

    /**
     * Drops all queued messages and any running location set, then lets the looper finish its
     * queued work and quit; workerStopped takes the result of quitSafely.
     */
    public void release() {
        workerHandler.removeCallbacksAndMessages(null);
        releaseLocation();
        try {
            if (workerThread != null) {
                workerStopped = workerThread.quitSafely();
            }
        } catch (Exception e) {
            workerStopped = true;
        }
    }

    /**
     * Codes 9 and 10 show one network toast for each setShowNetworkError(true): the flag is
     * cleared first, and the toast is posted to the main thread because this can run on a binder
     * thread.
     */
    public void handleErrorCode(int errorCode) {
        if ((errorCode == 9 || errorCode == 10) && showNetworkError) {
            setShowNetworkError(false);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.network_unavailable));
                }
            });
        }

    }

    public WeatherInterfaces getWeatherService() {
        return weatherService;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100:  // schedule start request
                handleUpdate();
                // A positive requestDelay turns message 100 into a repeating request.
                if (requestDelay > 0) {
                    requestWeather(requestMethod, requestDelay);
                }
                break;
            case 300:
                handleUpdate();
                // Each message 300 schedules the next one, so the MORNING_AND_NIGHT cycle runs
                // until retryInterval is 0 or release is called.
                if (retryInterval > 0) {
                    scheduleDelayedUpdate(retryInterval);
                }
                break;
            case 400:
                // Location timeout: no fix arrived within locationTimeoutMillis, so locating stops
                // and error 13 is reported.
                releaseLocation();
                if (errorListener != null) {
                    errorListener.onError(new WeatherResponseError().setErrorCode(13));
                }
                break;
        }
        return true;
    }

    /**
     * MORNING_AND_NIGHT is the periodic mode set by scheduleDelayedUpdate; LOCAL_SCREEN bypasses
     * the location marker and requests all cities at once.
     */
    public enum RequestMethod {
        MORNING_AND_NIGHT,
        LOCAL_SCREEN
    }

}
