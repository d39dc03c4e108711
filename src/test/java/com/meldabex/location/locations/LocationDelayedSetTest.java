package com.meldabex.location.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.meldabex.location.LocationConfig;
import com.meldabex.location.LocationInfo;
import com.meldabex.location.LocationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class LocationDelayedSetTest {
    private LocationInfo fix;

    @Test
    public void ipAssistIsUsedOnlyAfterItsDelayWhenGpsGivesNothing() throws Exception {
        WeatherServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationDelayedSet set = new LocationDelayedSet(new LocationListener() {
            @Override
            public void onLocationChange(LocationInfo info) {
                fix = info;
            }

            @Override
            public void onLocationException(Exception e) {
            }
        });
        set.addLocation(new GPSLocation(app));
        set.addSingleUseDelayedAssistLocation(new IPLocation(app), 5000L);
        set.startLocation(true);
        // the IP answer arrives at once but is held back until the assist delay ends
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertNull(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // on a slow machine the IP answer may come after the delay: it is then passed on at once
        for (int i = 0; i < 3000 && fix == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(51.51, fix.latitude, 0.001);
        assertEquals(LocationConfig.LocationType.IP, fix.locationType);
    }
}
