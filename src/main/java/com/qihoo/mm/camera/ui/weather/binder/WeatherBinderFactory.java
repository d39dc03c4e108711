package com.qihoo.mm.camera.ui.weather.binder;

import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.android.volley.Response;
import com.qihoo.mm.camera.ui.weather.WeatherManager;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;
import com.qihoo.mm.camera.ui.weather.weatheraidl.AWeatherData;
import com.qihoo.mm.camera.ui.weather.weatheraidl.LocationInfo;
import com.qihoo.mm.camera.ui.weather.weatheraidl.WeatherInterfaces;
import com.qihoo.mm.camera.ui.weather.weatheraidl.WeatherRequestListener;
import com.weather.sdk.forecaweather.WeatherBundle;
import com.weather.sdk.forecaweather.model.CityInfo;
import com.weather.sdk.forecaweather.request.error.ErrorCallback;
import com.weather.sdk.forecaweather.request.error.WeatherResponseError;

import java.util.ArrayList;
import java.util.List;

/**
 * CoreService's weather binder: runs WeatherManager's requests and hands each result to every
 * registered WeatherRequestListener.
 */
public class WeatherBinderFactory {
    private final RemoteCallbackList<WeatherRequestListener> listeners = new RemoteCallbackList<>();

    private interface Delivery {
        void to(WeatherRequestListener listener) throws RemoteException;
    }

    private void deliver(Delivery delivery) {
        int n = listeners.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    delivery.to(listeners.getBroadcastItem(i));
                } catch (RemoteException ignored) {
                }
            }
        } finally {
            listeners.finishBroadcast();
        }
    }

    private final ErrorCallback onError = new ErrorCallback() {
        @Override
        public void onError(final WeatherResponseError error) {
            deliver(listener -> listener.onError(error.getErrorCode()));
        }
    };

    private Response.Listener<WeatherBundle> onWeather(final int type) {
        return bundle -> {
            final AWeatherData data = AWeatherData.fromWeatherData(bundle, type == 0);
            deliver(listener -> listener.onWeatherData(data, type));
        };
    }

    private final WeatherInterfaces.Stub binder = new WeatherInterfaces.Stub() {
        @Override
        public void addListener(WeatherRequestListener listener) {
            listeners.register(listener);
        }

        @Override
        public void removeListener(WeatherRequestListener listener) {
            listeners.unregister(listener);
        }

        @Override
        public void updateLocation(LocationInfo info) {
            WeatherManager.getInstance().requestByLocation(info, onWeather(0), onError);
        }

        @Override
        public void requestWeather(String cityId) {
            WeatherManager.getInstance().requestByCity(cityId, onWeather(1), onError);
        }

        @Override
        public void searchCity(String words) {
            WeatherManager.getInstance().requestCityList(words, cities -> {
                final List<ACity> found = new ArrayList<>();
                for (CityInfo city : cities) {
                    found.add(ACity.fromeCity(city));
                }
                deliver(listener -> listener.onCityList(found));
            }, error -> deliver(listener -> listener.onProgress(error.getErrorCode()))); // the search view reads a failure as progress with its code
        }
    };

    public IBinder getBinder() {
        return binder;
    }
}
