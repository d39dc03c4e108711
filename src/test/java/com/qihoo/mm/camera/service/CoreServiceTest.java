package com.qihoo.mm.camera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.mm.camera.notify.NotifyManager;
import com.qihoo.mm.camera.notify.NotifyUtils;
import com.qihoo.mm.camera.ui.weather.CityStorage;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;
import com.qihoo.mm.camera.ui.weather.weatheraidl.AWeatherData;
import com.qihoo.mm.camera.ui.weather.weatheraidl.WeatherInterfaces;
import com.qihoo.mm.camera.ui.weather.weatheraidl.WeatherRequestListener;
import com.qihoo.security.aidl.IRemoteService;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import server.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
    private Application app;
    private ServiceController<CoreService> controller;

    @Before
    public void setUp() {
        WeatherServer.start();
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
    }

    private CoreService start(Intent intent) {
        controller = Robolectric.buildService(CoreService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void startShowsTheOngoingNotificationAndTheControlBinderSwitchesItOff() throws Exception {
        NotifyUtils.setSettingsNotifySwitch(app, true);
        CoreService service = start(new Intent(app, CoreService.class));
        assertTrue(CoreService.isRunning);
        assertNotNull(shadowOf(notifications()).getNotification(NotifyManager.ID));

        IRemoteService control = IRemoteService.ControlStub.asInterface(
                service.onBind(new Intent("com.qihoo.mm.camera.service.INTERNAL_CONTROL")));
        assertTrue(control.getMemoryPercent() >= 0);
        control.setNotifyForeground(false);
        assertNull(shadowOf(notifications()).getNotification(NotifyManager.ID));
        assertNotNull(service.onBind(new Intent("com.qihoo.security.service.APPSTATS")).queryLocalInterface("com.qihoo.mm.camera.app.IAppStats"));
        assertNull(service.onBind(new Intent("unknown.action")));
        controller.destroy();
    }

    @Test
    public void switchedOffNotificationIsNotShown() {
        NotifyUtils.setSettingsNotifySwitch(app, false);
        start(new Intent(app, CoreService.class));
        assertNull(shadowOf(notifications()).getNotification(NotifyManager.ID));
        controller.destroy();
    }

    @Test
    public void weatherBinderAnswersACityRequest() throws Exception {
        CoreService service = start(new Intent(app, CoreService.class));
        WeatherInterfaces weather = WeatherInterfaces.Stub.asInterface(
                service.onBind(new Intent("com.example.android.action.WeatherService")));
        final AWeatherData[] got = new AWeatherData[1];
        final int[] type = {-1};
        weather.addListener(new WeatherRequestListener.Stub() {
            public void onProgress(int progress) {
            }

            public void onCityList(List<ACity> cities) {
            }

            public void onWeatherData(AWeatherData data, int t) {
                got[0] = data;
                type[0] = t;
            }

            public void onError(int code) {
                type[0] = -code - 100;
            }
        });
        // as the city search does: the picked city is stored, then its weather requested
        CityStorage.saveLocatingCity(app, "105128616", "New York", "US");
        weather.requestWeather("105128616");
        for (int i = 0; i < 3000 && type[0] == -1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, type[0]);
        assertEquals("New York", got[0].mACity.name);
        assertTrue(AWeatherData.checkValidation(got[0]));
        controller.destroy();
    }
}
