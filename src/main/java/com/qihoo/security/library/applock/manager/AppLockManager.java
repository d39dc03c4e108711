package com.qihoo.security.library.applock.manager;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.security.library.applock.ipc.AppLockEntry;
import com.qihoo.security.library.applock.ipc.IAppLock;
import com.qihoo.security.library.applock.loader.AppListLoader;
import com.qihoo.security.library.applock.policy.AppLockPolicy;
import com.qihoo.security.library.applock.util.AppLockUtil;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The lock engine and its client.
 * <p>
 * The engine ({@link #getInstance(Context)}, held by CoreService) keeps the locked packages, watches
 * which app is in the foreground while enabled, and asks PrivacyService for the unlock overlay when a
 * locked app comes up that was not unlocked, or whose relock delay has run out since it was left (relock
 * mode 0) or since the screen went off.
 * <p>
 * The client ({@link #AppLockManager(Context, IAppLock)}, made by the lock list screen on the engine's
 * binder) loads the app list with each app's lock state.
 */
public class AppLockManager {
    private static final String KEY_LOCKED = "app_lock_packages";
    private static final long POLL_INTERVAL = 500L;
    /** An unlocked app still open: it is not locked again until it is left. */
    private static final long IN_USE = -1L;
    private static AppLockManager instance;

    private final Context context;
    private final Set<String> locked = new LinkedHashSet<>();
    /** Unlocked packages, each with IN_USE or the time it was left. */
    private final Map<String, Long> unlocked = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean enabled;
    private String foreground;
    /** The package whose overlay was asked for and not yet answered. */
    private String showing;
    private IBinder binder;

    private IAppLock service;
    private AppListLoader loader;
    private final List<OnAppsLoadedListener> listeners = new ArrayList<>();
    private final AppListLoader.ResultListener resultListener = new AppListLoader.ResultListener() {
        @Override
        public void onLoaded(List<AppLockEntry> result, boolean isReload) {
            for (OnAppsLoadedListener l : new ArrayList<>(listeners)) {
                l.onAppsLoaded(new ArrayList<>(result), isReload);
            }
        }
    };

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            check();
            if (enabled) {
                handler.postDelayed(this, POLL_INTERVAL);
            }
        }
    };

    public interface OnAppsLoadedListener {
        void onAppsLoaded(List<AppLockEntry> list, boolean isReload);
    }

    /** A client of the engine behind the given binder interface. */
    public AppLockManager(Context context, IAppLock service) {
        this.context = context.getApplicationContext();
        this.service = service;
    }

    private AppLockManager(Context context) {
        this.context = context.getApplicationContext();
        refreshLocks();
    }

    public static synchronized AppLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockManager(context);
        }
        return instance;
    }

    /** Switches the lock on: clears the temporary disable and starts watching. */
    public static void start(Context context) {
        AppLockUtil.setDisabled(context, false);
        getInstance(context).enable();
    }

    // ---- client ----

    public void addListener(OnAppsLoadedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnAppsLoadedListener listener) {
        listeners.remove(listener);
    }

    /** Loads the lockable apps with their lock states; the listeners get the list. */
    public void load() {
        if (loader == null) {
            loader = new AppListLoader(context, service);
            loader.addListener(resultListener);
        }
        loader.startLoading();
    }

    // ---- engine ----

    public synchronized void enable() {
        if (!enabled) {
            enabled = true;
            handler.post(poll);
        }
    }

    public synchronized void disable() {
        enabled = false;
        handler.removeCallbacks(poll);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized int getLockedCount() {
        return locked.size();
    }

    public synchronized List<String> getLockedApps() {
        return new ArrayList<>(locked);
    }

    /** Whether the overlay was asked for and not yet passed. */
    public synchronized boolean isLockShowing() {
        return showing != null;
    }

    public synchronized boolean isAppLocked(String pkg) {
        return locked.contains(pkg);
    }

    public synchronized void lockApp(String pkg) {
        if (!TextUtils.isEmpty(pkg) && locked.add(pkg)) {
            // an app locked while open counts as unlocked until it is left
            if (pkg.equals(foreground)) {
                unlocked.put(pkg, IN_USE);
            }
            save();
        }
    }

    public synchronized void unlockApp(String pkg) {
        unlocked.remove(pkg);
        if (locked.remove(pkg)) {
            save();
        }
    }

    /** The overlay was passed: the app stays open until it is left. */
    public synchronized void onAppUnlocked(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            unlocked.put(pkg, IN_USE);
        }
        showing = null;
    }

    /** The overlay did not come up for this request; the next check asks again. */
    public synchronized void onLockRequestIgnored(String pkg) {
        if (pkg == null || pkg.equals(showing)) {
            showing = null;
        }
    }

    /** The screen went off: every open unlocked app counts as left now. */
    public synchronized void onScreenOff() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> e : unlocked.entrySet()) {
            if (e.getValue() == IN_USE) {
                e.setValue(now);
            }
        }
    }

    /** Reads the locked packages again from the settings. */
    public synchronized void refreshLocks() {
        locked.clear();
        String saved = SharedPrefs.getString(context, KEY_LOCKED, "");
        if (!TextUtils.isEmpty(saved)) {
            locked.addAll(Arrays.asList(saved.split(",")));
        }
    }

    private void save() {
        SharedPrefs.putString(context, KEY_LOCKED, TextUtils.join(",", locked));
    }

    /** Whether the package must show the overlay now. */
    synchronized boolean needsLock(String pkg) {
        if (!locked.contains(pkg)) {
            return false;
        }
        Long left = unlocked.get(pkg);
        if (left == null) {
            return true;
        }
        if (left == IN_USE) {
            return false;
        }
        if (System.currentTimeMillis() - left < AppLockUtil.getRelockDelay(context)) {
            // back within the delay: open again until it is left once more
            unlocked.put(pkg, IN_USE);
            return false;
        }
        unlocked.remove(pkg);
        return true;
    }

    /** One look at the foreground app. */
    synchronized void check() {
        if (!AppLockPolicy.isEnabled(context) || locked.isEmpty()) {
            return;
        }
        String pkg = detectForeground();
        if (pkg == null) {
            return;
        }
        if (!pkg.equals(foreground)) {
            onLeave(foreground, pkg);
            foreground = pkg;
        }
        if (!pkg.equals(showing) && needsLock(pkg)) {
            showing = pkg;
            sendLockAction(AppLockActions.getInstance(context).actionShowLock, pkg);
        }
    }

    /** The app left for next; this app's own screens (opened from the overlay) keep the overlay up. */
    private void onLeave(String pkg, String next) {
        if (pkg == null) {
            return;
        }
        if (pkg.equals(showing) && !next.equals(context.getPackageName())) {
            // left without unlocking: the overlay goes with it
            showing = null;
            sendLockAction(AppLockActions.getInstance(context).actionHideLock, pkg);
        }
        Long left = unlocked.get(pkg);
        if (left != null && left == IN_USE && AppLockUtil.getWorkMode(context) == AppLockUtil.RELOCK_ON_LEAVE) {
            unlocked.put(pkg, System.currentTimeMillis());
        }
    }

    private void sendLockAction(String action, String pkg) {
        Intent intent = new Intent(action).setPackage(context.getPackageName())
                .putExtra(AppLockActions.EXTRA_PACKAGE_NAME, pkg);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            showing = null;
        }
    }

    /** The package last moved to the foreground, from the usage events (or the running tasks before Lollipop). */
    @SuppressWarnings("deprecation")
    private String detectForeground() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long now = System.currentTimeMillis();
                UsageEvents events = usm.queryEvents(now - 60 * 1000L, now + 1000L);
                UsageEvents.Event event = new UsageEvents.Event();
                String pkg = foreground;
                while (events != null && events.hasNextEvent()) {
                    events.getNextEvent(event);
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        pkg = event.getPackageName();
                    }
                }
                return pkg;
            }
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity.getPackageName();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public synchronized IBinder getBinder() {
        if (binder == null) {
            binder = new IAppLock.Stub() {
                @Override
                public boolean isAppLocked(String packageName) {
                    return AppLockManager.this.isAppLocked(packageName);
                }

                @Override
                public void lockApp(String packageName) {
                    AppLockManager.this.lockApp(packageName);
                }

                @Override
                public void unlockApp(String packageName) {
                    AppLockManager.this.unlockApp(packageName);
                }

                @Override
                public void removeApp(String packageName) {
                    AppLockManager.this.unlockApp(packageName);
                }
            };
        }
        return binder;
    }
}
