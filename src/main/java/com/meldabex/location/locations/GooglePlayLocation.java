/*
 * Location source backed by the Google Play services fused location provider through a
 * GoogleApiClient. startLocation requests updates at once when the client is already connected,
 * and otherwise starts connecting and lets onConnected make the request. Each fix goes to
 * onLocationInfoChange typed as GOOGLE_PLAY. The request uses the base interval and the priority
 * in mProvider, which defaults to high accuracy. Connection failures and request errors reach the
 * listener through onException, and destroyLocation disconnects and drops the client.
 */
package com.meldabex.location.locations;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.meldabex.location.LocationConfig;
import com.meldabex.location.base.BaseListenerLocation;

/**
 * This instance implements the client callbacks and the fused LocationListener itself, so it is
 * the object registered for updates and later removed.
 */
public class GooglePlayLocation extends BaseListenerLocation implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    public final static int REQUEST_CHECK_SETTINGS = 20001;


    private static final String TAG = GooglePlayLocation.class.getSimpleName();

    /**
     * Holds one of the Provider values and is passed to setPriority; the three-argument
     * constructor replaces it after the client is built.
     */
    @Provider
    private int mProvider = Provider.PRIORITY_HIGH_ACCURACY;
    private GoogleApiClient mGoogleApiClient;

    private boolean DEBUG = false;

    public GooglePlayLocation(Context context, com.meldabex.location.LocationListener listener) {
        super(listener);
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    public GooglePlayLocation(Context context) {
        this(context, null);
    }

    public GooglePlayLocation(Context context, com.meldabex.location.LocationListener listener, @Provider int provider) {
        this(context, listener);
        this.mProvider = provider;
    }

    @Override
    public void startLocation(boolean isSingleLocation) {
        super.startLocation(isSingleLocation);
        if (mGoogleApiClient.isConnected()) {
            requestLocation();
        } else {
            mGoogleApiClient.connect();// 连接成功后在 onConnected 中请求定位
        }
    }

    @Override
    public void stopLocation() {
        // Removal is skipped when the client is not connected; a pending connection is dropped.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } else if (mGoogleApiClient != null && mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void destroyLocation() {
        stopLocation();
        super.destroyLocation();
        // Disconnects and drops the client, whether connected or still connecting.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();// 断开连接
            mGoogleApiClient = null;
        }
    }

    public void requestLocation() {
        try {

            // The interval is the base default of 600000 ms unless setNextLocationTime changed it;
            // updates are delivered on the looper of the calling thread.
            LocationRequest mLocationRequest = LocationRequest.create()
                    .setInterval(getNextLocationTime())
                    .setPriority(mProvider);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    mLocationRequest, this, Looper.myLooper());

        } catch (Exception e) {
            onException(e);
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        // A connection that completes after the listener is cleared makes no request.
        if (checkListener()) {
            requestLocation();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // This only logs; no new request is made here.
        if (DEBUG)
            Log.d(TAG, "onConnectionSuspended: " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The ConnectionResult text becomes the exception message.
        onException(new RuntimeException(connectionResult.toString()));
    }

    @Override
    public void onLocationChanged(Location location) {
        onLocationInfoChange(location.getLatitude(), location.getLongitude(), LocationConfig.LocationType.GOOGLE_PLAY);
    }

    /**
     * Int constants that mirror the fused provider's LocationRequest priorities, for mProvider and
     * the three-argument constructor.
     */
    public @interface Provider {
        int PRIORITY_HIGH_ACCURACY = LocationRequest.PRIORITY_HIGH_ACCURACY;
        int PRIORITY_BALANCED_POWER_ACCURACY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        int PRIORITY_LOW_POWER = LocationRequest.PRIORITY_LOW_POWER;
        int PRIORITY_NO_POWER = LocationRequest.PRIORITY_NO_POWER;
    }


}
