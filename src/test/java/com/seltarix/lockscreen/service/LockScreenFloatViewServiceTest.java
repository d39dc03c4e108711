package com.seltarix.lockscreen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.qihoo.mm.camera.lockscreen.SmartLockConfig;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.seltarix.lockscreen.LockScreenTypeEnum;
import com.seltarix.lockscreen.sdk.LockScreenSdk;
import com.seltarix.lockscreen.view.lockscreenview.LockScreenRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenFloatViewServiceTest {
    private static ServiceController<LockScreenFloatViewService> createService(Application app) {
        AppContextHolder.setContext(app);
        SmartLockConfig.init(app);
        shadowOf(app).clearStartedServices();
        return Robolectric.buildService(LockScreenFloatViewService.class).create();
    }

    @Test
    public void showAddsTheLockScreenWindowAndRemoveTakesItAway() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<LockScreenFloatViewService> controller = createService(app);
        List<android.view.View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        int before = windows.size();

        LockScreenFloatViewService.startFloatView(app);
        Intent show = shadowOf(app).getNextStartedService();
        controller.get().onStartCommand(show, 0, 1);
        windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertTrue(windows.get(windows.size() - 1) instanceof LockScreenRootView);
        assertEquals(LockScreenTypeEnum.FLOAT_VIEW, LockScreenSdk.getInstance().getLockScreenType());

        LockScreenFloatViewService.stopFloatView(app);
        controller.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertEquals(before, windows.size());
        assertEquals(LockScreenTypeEnum.NONE, LockScreenSdk.getInstance().getLockScreenType());
        controller.get().onStartCommand(new Intent(), 0, 3);
    }

    @Test
    public void powerMenuTakesTheLockScreenWindowAway() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<LockScreenFloatViewService> controller = createService(app);
        LockScreenFloatViewService.startFloatView(app);
        controller.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        List<android.view.View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertTrue(windows.get(windows.size() - 1) instanceof LockScreenRootView);

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "globalactions"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertTrue(windows.isEmpty() || !(windows.get(windows.size() - 1) instanceof LockScreenRootView));
        assertEquals(LockScreenTypeEnum.NONE, LockScreenSdk.getInstance().getLockScreenType());
    }

    @Test
    public void destroyingTheServiceTakesTheLockScreenWindowAway() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<LockScreenFloatViewService> controller = createService(app);
        LockScreenFloatViewService.startFloatView(app);
        controller.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        controller.destroy();
        for (android.view.View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            assertFalse(window instanceof LockScreenRootView);
        }
    }
}
