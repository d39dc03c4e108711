package com.qihoo.security.library.applock.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import com.qihoo.mm.camera.service.CoreService;
import com.qihoo.security.library.applock.settings.AppLockSettings;
import com.qihoo.security.library.applock.util.AppLockUtil;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class AppLockManagerTest {
    private static final String LOCKED = "com.example.chat";
    private static final String OTHER = "com.example.notes";
    private Application app;
    private AppLockManager engine;
    private ShadowUsageStatsManager usage;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        AppLockSettings.savePasscode(app, "1234", AppLockSettings.TYPE_PIN);
        AppLockUtil.setLockStatus(app, true);
        java.lang.reflect.Field f = AppLockManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        engine = AppLockManager.getInstance(app);
        engine.lockApp(LOCKED);
        shadowOf(app).clearStartedServices();
    }

    private void open(String pkg) {
        usage.addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        engine.check();
    }

    /** The package of the overlay asked for since the last call, or null. */
    private String overlayRequested() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return null;
        }
        assertEquals(AppLockActions.getInstance(app).actionShowLock, intent.getAction());
        return intent.getStringExtra(AppLockActions.EXTRA_PACKAGE_NAME);
    }

    @Test
    public void lockedAppInForegroundAsksForTheOverlayOnce() {
        open(OTHER);
        assertNull(overlayRequested());
        open(LOCKED);
        assertEquals(LOCKED, overlayRequested());
        engine.check();
        assertNull(overlayRequested());
        assertTrue(engine.isLockShowing());
    }

    @Test
    public void unlockedAppStaysOpenUntilLeftThenRelocksAtOnce() {
        open(LOCKED);
        overlayRequested();
        engine.onAppUnlocked(LOCKED);
        engine.check();
        assertNull(overlayRequested());
        open(OTHER);
        open(LOCKED);
        assertEquals(LOCKED, overlayRequested());
    }

    @Test
    public void relockDelayKeepsAppOpenWhenBackInTime() {
        AppLockUtil.setRelockDelay(app, 60000);
        open(LOCKED);
        overlayRequested();
        engine.onAppUnlocked(LOCKED);
        open(OTHER);
        open(LOCKED);
        assertNull(overlayRequested());
    }

    @Test
    public void screenOffRelocksInScreenOffMode() {
        AppLockUtil.setWorkMode(app, AppLockUtil.RELOCK_ON_SCREEN_OFF);
        open(LOCKED);
        overlayRequested();
        engine.onAppUnlocked(LOCKED);
        open(OTHER);
        open(LOCKED);
        assertNull(overlayRequested());
        engine.onScreenOff();
        engine.check();
        assertEquals(LOCKED, overlayRequested());
    }

    @Test
    public void leavingBeforeUnlockHidesTheOverlayAndIgnoredRequestIsAskedAgain() {
        open(LOCKED);
        overlayRequested();
        open(OTHER);
        Intent hide = shadowOf(app).getNextStartedService();
        assertEquals(AppLockActions.getInstance(app).actionHideLock, hide.getAction());
        open(LOCKED);
        overlayRequested();
        engine.onLockRequestIgnored(LOCKED);
        engine.check();
        assertEquals(LOCKED, overlayRequested());
    }

    @Test
    public void nothingIsLockedWhileDisabledOrWithoutPasscode() {
        AppLockUtil.setDisabled(app, true);
        open(LOCKED);
        assertNull(overlayRequested());
        AppLockManager.start(app);
        assertFalse(AppLockUtil.isDisabled(app));
        AppLockSettings.setLockType(app, AppLockSettings.TYPE_NONE);
        engine.check();
        assertNull(overlayRequested());
    }

    @Test
    public void lockedAppsAreKeptAndSharedThroughTheBinder() throws Exception {
        com.qihoo.security.library.applock.ipc.IAppLock service =
                com.qihoo.security.library.applock.ipc.IAppLock.Stub.asInterface(engine.getBinder());
        service.lockApp(OTHER);
        engine.refreshLocks();
        assertTrue(service.isAppLocked(OTHER));
        assertEquals(2, engine.getLockedCount());
        service.removeApp(LOCKED);
        engine.refreshLocks();
        assertFalse(engine.isAppLocked(LOCKED));
    }

    private void install(String pkg, String label) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
    }

    @Test
    public void clientLoadsLaunchableAppsWithTheirLockState() throws Exception {
        install(LOCKED, "Chat");
        install(OTHER, "Notes");
        install("com.example.service", "No launcher");
        shadowOf(app.getPackageManager()).removePackage("com.example.service");
        AppLockManager client = new AppLockManager(app,
                com.qihoo.security.library.applock.ipc.IAppLock.Stub.asInterface(engine.getBinder()));
        final java.util.List<com.qihoo.security.library.applock.ipc.AppLockEntry> loaded = new java.util.ArrayList<>();
        client.addListener(new AppLockManager.OnAppsLoadedListener() {
            @Override
            public void onAppsLoaded(java.util.List<com.qihoo.security.library.applock.ipc.AppLockEntry> list, boolean isReload) {
                loaded.addAll(list);
            }
        });
        client.load();
        for (int i = 0; i < 400 && loaded.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        java.util.Map<String, Boolean> states = new java.util.HashMap<>();
        for (com.qihoo.security.library.applock.ipc.AppLockEntry e : loaded) {
            states.put(e.packageName, e.locked);
        }
        assertEquals(Boolean.TRUE, states.get(LOCKED));
        assertEquals(Boolean.FALSE, states.get(OTHER));
        assertFalse(states.containsKey(app.getPackageName()));
        assertEquals(2, states.size());
    }

    @Test
    public void coreServiceStartsTheEngineOnlyWhenTheOverlayCanBeDrawn() {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildService(CoreService.class).create().destroy();
        assertFalse(engine.isEnabled());
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(CoreService.class).create();
        assertTrue(engine.isEnabled());
    }
}
