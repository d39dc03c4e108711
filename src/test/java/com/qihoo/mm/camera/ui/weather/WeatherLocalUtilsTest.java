package com.qihoo.mm.camera.ui.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.qihoo.mm.camera.service.CoreService;
import com.qihoo.mm.camera.ui.weather.binder.WeatherBinderFactory;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherLocalUtilsTest {

    @Test
    public void coreServiceStartLocatesTheUserByGpsAndKeepsTheLocatedCity() throws Exception {
        WeatherServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
                new WeatherBinderFactory().getBinder());
        Robolectric.buildService(CoreService.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6);
        fix.setLongitude(139.7);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // the fix is sent until the locating (on the weather worker thread) listens and its city comes back
        for (int i = 0; i < 3000 && WeatherLocalUtils.getLocatedCityName() == null; i++) {
            shadowOf(lm).simulateLocation(fix);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Tokyo", WeatherLocalUtils.getLocatedCityName());
    }
}
