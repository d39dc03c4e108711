/*
 * Location source backed by the platform LocationManager that listens to the GPS, network and
 * passive providers at once. startLocation registers one listener per provider on the main looper
 * with a 1000 ms minimum interval and no minimum distance. Each fix from any of them goes to
 * onLocationInfoChange typed as GPS, where duplicates are dropped and single runs stop after the
 * first fix. stopLocation unregisters the listeners, and destroyLocation also clears the manager
 * and listener array so late callbacks are ignored.
 */
package com.meldabex.location.locations;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.meldabex.location.LocationConfig;
import com.meldabex.location.LocationListener;
import com.meldabex.location.base.BaseListenerLocation;

public class GPSLocation extends BaseListenerLocation {

    private static final boolean DEBUG = false;
    private static final String TAG = GPSLocation.class.getSimpleName();

    private LocationManager mLocationManager;

    // 同时监听 GPS、网络、被动 三种定位源
    private GPSProviderListener[] mGPSProviderListeners = new GPSProviderListener[3];

    public GPSLocation(Context context, LocationListener listener) {
        super(listener);
        this.mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mGPSProviderListeners[0] = new GPSProviderListener(LocationManager.GPS_PROVIDER);// GPS
        mGPSProviderListeners[1] = new GPSProviderListener(LocationManager.NETWORK_PROVIDER);// Network
        mGPSProviderListeners[2] = new GPSProviderListener(LocationManager.PASSIVE_PROVIDER);// Passive

        // This value becomes the minTime of every requestLocationUpdates call.
        setNextLocationTime(1000);
    }

    public GPSLocation(Context context) {
        this(context, null);
    }

    @Override
    public void startLocation(boolean isSingleLocation) {
        super.startLocation(isSingleLocation);

        // Without a listener nothing is registered, so a source built with the one-argument
        // constructor needs setLocationListener first.
        if (checkListener()) {
            // One try covers the whole loop, so an exception on one provider, such as a
            // SecurityException without location permission, skips the providers after it and is
            // reported once through onException.
            try {

                for (GPSProviderListener gpsProviderListener : mGPSProviderListeners) {
                    if (gpsProviderListener != null) {
                        mLocationManager.requestLocationUpdates(gpsProviderListener.mProvider, getNextLocationTime(), 0F, gpsProviderListener, Looper.getMainLooper());
                    }
                }

            } catch (Exception e) {
                onException(e);
            }
        }
    }

    /**
     * The current listeners are unregistered before the array is swapped, so the old ones do not
     * stay registered; the new set is used from the next startLocation.
     */
    public void stopLocationResetProvider(GPSProviderListener[] listeners) {
        stopLocation();
        mGPSProviderListeners = listeners;
    }

    @Override
    public void stopLocation() {
        if (mGPSProviderListeners != null) {
            try {
                for (GPSProviderListener listener : mGPSProviderListeners) {
                    mLocationManager.removeUpdates(listener);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void destroyLocation() {
        stopLocation();
        super.destroyLocation();
        mGPSProviderListeners = null;
        mLocationManager = null;
    }


    private class GPSProviderListener implements android.location.LocationListener {

        String mProvider;

        public GPSProviderListener(String provider) {
            this.mProvider = provider;
        }

        //当地理位置信息变化时就会触发这个方法
        @Override
        public void onLocationChanged(Location location) {
            // These fields are null after destroyLocation, which turns late fixes into no-ops;
            // network and passive fixes are also reported as type GPS.
            if (mGPSProviderListeners != null && mLocationManager != null && location != null) {
                onLocationInfoChange(location.getLatitude(), location.getLongitude(), LocationConfig.LocationType.GPS);
            }
        }

        //监听地理位置设备状态变化
        @Override
        public void onProviderEnabled(String provider) {
        }

        //监听地理位置设备状态变化
        @Override
        public void onProviderDisabled(String provider) {
        }

        //某些定位源中定位信息状态变化时就会执行此方法
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
