package com.qihoo.mm.camera.ui.weather.weatheraidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * A client of WeatherInterfaces: progress, found cities, weather data (type 0 located, 1
 * selected) and error codes.
 */
public interface WeatherRequestListener extends IInterface {
    void onProgress(int progress) throws RemoteException;

    void onCityList(List<ACity> cities) throws RemoteException;

    void onWeatherData(AWeatherData data, int type) throws RemoteException;

    void onError(int code) throws RemoteException;

    abstract class Stub extends Binder implements WeatherRequestListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
