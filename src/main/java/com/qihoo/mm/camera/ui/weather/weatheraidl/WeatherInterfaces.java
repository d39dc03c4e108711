package com.qihoo.mm.camera.ui.weather.weatheraidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The weather service CoreService binds under com.example.android.action.WeatherService: requests
 * whose results go to the registered listeners.
 */
public interface WeatherInterfaces extends IInterface {
    String DESCRIPTOR = "com.qihoo.mm.camera.ui.weather.weatheraidl.WeatherInterfaces";

    void addListener(WeatherRequestListener listener) throws RemoteException;

    void removeListener(WeatherRequestListener listener) throws RemoteException;

    /** Weather of the city at this place; the result comes as type 0 (located). */
    void updateLocation(LocationInfo info) throws RemoteException;

    /** Weather of a city by id; the result comes as type 1 (selected). */
    void requestWeather(String cityId) throws RemoteException;

    /** Cities whose name matches the words, through onCityList. */
    void searchCity(String words) throws RemoteException;

    abstract class Stub extends Binder implements WeatherInterfaces {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static WeatherInterfaces asInterface(IBinder binder) {
            return binder == null ? null : (WeatherInterfaces) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
