/*
 * Forwards location fixes from the GPS, network and passive provider listeners to the registered
 * callbacks on the main thread. Each listener posts the raw Location to the shared main-looper
 * handler as message 0. The handler turns it into a LocationInfo and passes that to every
 * callback, dropping fixes for which obtain yields null.
 */
package com.qihoo.mm.camera.ui.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.mm.camera.ui.weather.weatheraidl.LocationInfo;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationProvider {
  public interface LocationCallback {
    void onLocation(LocationInfo locationInfo);
  }
  private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          Location location = (Location) msg.obj;
          LocationInfo info = LocationInfo.obtain(AppContextHolder.getContext(), location);
          if (info != null) {
            dispatchLocation(info);
          }
          break;
      }
    }
  };
  private static LocationManager locationManager = (LocationManager) AppContextHolder.getContext().getSystemService(Context.LOCATION_SERVICE);

  private static ProviderListener[] providers = {
      new ProviderListener(LocationManager.GPS_PROVIDER, mainHandler),
      new ProviderListener(LocationManager.NETWORK_PROVIDER, mainHandler),
      new ProviderListener(LocationManager.PASSIVE_PROVIDER, mainHandler),
  };
  /**
   * Copy-on-write, so the list can change while dispatchLocation is iterating it without breaking
   * the loop.
   */
  private static List<LocationCallback> callbacks = new CopyOnWriteArrayList<>();

  private static void dispatchLocation(LocationInfo info) {
    for (LocationCallback callback : callbacks) {
      callback.onLocation(info);
    }
  }


  private static class ProviderListener implements LocationListener {
    String provider;
    Handler handler;
    public ProviderListener(String provider, Handler handler) {
      this.provider = provider;
      this.handler = handler;
    }

    @Override
    public void onLocationChanged(Location location) {
      // The fix is handed to the handler rather than to the callbacks, so dispatch happens on the
      // main thread whatever thread the update came in on.
      Message.obtain(handler, 0, location).sendToTarget();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
  }
}
