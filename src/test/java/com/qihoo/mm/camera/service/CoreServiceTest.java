package com.qihoo.mm.camera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.qihoo.mm.camera.notify.NotifyCenter;
import com.qihoo.mm.camera.notify.NotifyManager;
import com.qihoo.mm.camera.notify.NotifyManager2;
import com.qihoo.mm.camera.notify.NotifyUtils;
import com.qihoo.mm.camera.ui.weather.CityStorage;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;
import com.qihoo.mm.camera.ui.weather.weatheraidl.AWeatherData;
import com.qihoo.mm.camera.ui.weather.weatheraidl.WeatherInterfaces;
import com.qihoo.mm.camera.ui.weather.weatheraidl.WeatherRequestListener;
import com.qihoo.security.aidl.IRemoteService;
import com.qihoo.security.library.applock.manager.AppLockActions;
import com.qihoo.security.library.applock.manager.AppLockManager;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import server.UpdateServer;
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
        assertSame(AppLockManager.getInstance(app).getBinder(), service.onBind(new Intent(AppLockActions.getInstance(app).bindAction)));
        assertNull(service.onBind(new Intent("unknown.action")));
        controller.destroy();
    }

    @Test
    public void appStartStartsItItsReceiversRunTheChecksAndFinishClosesTheScreens() throws Exception {
        boolean startedByApp = false;
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            startedByApp |= started.getComponent() != null && CoreService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(startedByApp);
        UpdateServer.start();
        start(new Intent(app, CoreService.class));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPrefs.getLong(app, "key_last_check_push_logic", 0L) > 0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        for (int i = 0; i < 3000 && shadowOf(notifications()).getNotification(NotifyCenter.ID_UPDATE) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(shadowOf(notifications()).getNotification(NotifyCenter.ID_UPDATE));

        final boolean[] closed = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closed[0] = true;
            }
        }, new IntentFilter("pola.cam.video.android.REBOOT_APP_SCREEN"));
        controller.withIntent(new Intent("pola.cam.video.android.ACTION_FINISH")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed[0]);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }

    @Test
    public void switchedOffNotificationIsNotShownUntilTheSettingTurnsItOn() {
        NotifyUtils.setSettingsNotifySwitch(app, false);
        start(new Intent(app, CoreService.class));
        assertNull(shadowOf(notifications()).getNotification(NotifyManager.ID));
        shadowOf(app).clearStartedServices();
        NotifyManager2.setNotifyEnabled(app, true);
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertNotNull(shadowOf(notifications()).getNotification(NotifyManager.ID));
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
