/*
 * Decides when to show or dismiss the charging lock screen, reacting to screen on/off,
 * user-present and power connect/disconnect events from SystemStatusObserver. Each event is
 * filtered by call state, recent-app candidates, orientation and show intervals stored in prefs.
 * It then becomes either a delayed main-thread message handled in onMessage or a direct
 * LockScreenLauncher.tryShow call. Power events pass through FullScreenChecker, whose onResult
 * callback uses the pendingType stored before the check. Activity starts and process kills run on
 * a worker HandlerThread, where an intent chain is started one step every 300 ms.
 */
package com.seltarix.lockscreen.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.seltarix.lockscreen.LockScreenTypeEnum;
import com.seltarix.lockscreen.activity.JustGo;
import com.seltarix.lockscreen.activity.MobileChargingActivity;
import com.seltarix.lockscreen.datalist.DataListHelper;
import com.seltarix.lockscreen.overlay.FullScreenChecker;
import com.seltarix.lockscreen.overlay.ResultCallback;
import com.seltarix.lockscreen.service.LockScreenFloatViewService;
import com.seltarix.lockscreen.systemobserver.SystemStatus;
import com.seltarix.lockscreen.systemobserver.SystemStatusListenerAdapter;
import com.seltarix.lockscreen.systemobserver.SystemStatusObserver;
import com.seltarix.lockscreen.util.LockScreenLauncher;
import com.seltarix.lockscreen.util.PackageListCache;
import com.seltarix.lockscreen.util.PrefsFacade;
import com.seltarix.lockscreen.util.ScreenState;
import com.seltarix.lockscreen.util.WeakHandler2;
import com.meldabex.lockscreen.util.AndroidApiHelper;
import com.qihoo360.common.utils.Utils;
import com.qihoo360.mobilesafe.core.process.ForegroundAppDetector;
import com.qihoo360.mobilesafe.core.process.RecentPackages;
import com.qihoo360.mobilesafe.core.whitelist.PackageWhitelist;
import com.qihoo360.mobilesafe.telephonyInterface.DualPhoneStateListener;
import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LockScreenController implements ResultCallback, WeakHandler2.MessageCallback {
    /**
     * Codes for workerHandler. They share values with the MSG_ codes below, but they go to a
     * different handler, so they do not clash.
     */
    private static final int WHAT_UPDATE_DATA = 0;
    private static final int WHAT_JUST_GO = 1;
    private static final int WHAT_KILL = 2;

    /**
     * Codes for mainHandler, handled in onMessage; value 1 is not used here.
     */
    private static final int MSG_SHOW_BY_SCREEN_ON = 0;
    private static final int MSG_SHOW_BY_USER_PRESENT = 2;
    private static final int MSG_SHOW_BY_LAUNCH_APP = 3;

    /**
     * Delay before a screen-on or relock show message fires, and also the minimum gap checked by
     * isScreenShowIntervalElapsed.
     */
    private static final long LAUNCH_APP_SHOW_INTERVAL = 3000;
    /**
     * Delay before launchLastUsedApp runs after a screen-off or listed-app show, when charging
     * packages are configured.
     */
    private static final long LAUNCH_APP_TASK_SHOW_INTERVAL = 2000;
    /**
     * Minimum gap between power-triggered shows, measured from the time saved by
     * updatePowerShowTime.
     */
    private static final long POWER_SHOW_INTERVAL = 60 * 1000;
    /**
     * Window after onUserPresent within which scheduleRelock may queue a relock show.
     */
    private static final long RELOCK_INTERVAL = 60 * 1000;

    /**
     * Pref keys for last show times: the screen key is read by isScreenShowIntervalElapsed and
     * written by updateScreenShowTime, the power key is written from onResult.
     */
    private static final String LAST_SHOW_TIME_SCREEN_ON_OR_OFF = "screen_on_or_screen_off_fast_charge_last_show_time";
    private static final String LAST_SHOW_TIME_CONNECT_OR_DISCONNECT_POWER = "connect_or_disconnect_power_fast_charge_last_show_time";

    private Context context;
    private PowerManager powerManager;
    /**
     * Held weakly so a closed lock-screen activity can be collected; getActivity also treats a
     * finishing activity as absent.
     */
    private WeakReference<Activity> activityRef;
    private LockScreenTypeEnum lockScreenType = LockScreenTypeEnum.NONE;

    /**
     * Wall-clock time of the last user-present event. It stays 0 until the first one, which keeps
     * scheduleRelock from queuing anything.
     */
    private long lastActiveTime;
    public static LockScreenController instance;
    private ForegroundAppDetector appInfoProvider;
    private RecentPackages prefsProvider;

    private WeakHandler2 mainHandler;
    /**
     * 1 while charging, 0 otherwise. It is seeded from the sticky battery broadcast, then updated
     * by onPowerChanged.
     */
    private int charging = 0;
    /**
     * Set by the phone state listener. The screen and power handlers return early unless this is
     * idle.
     */
    private int callState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Source code for the full-screen check in progress. onResult uses it, then resets it to -1.
     */
    private int pendingType = -1;
    private final ActivityManager activityManager;
    private Handler workerHandler;

    private DualPhoneStateListener phoneStateListener;
    /**
     * Passed to getLastUsedActivity so that the charging activity is excluded from the lookup.
     */
    private Set<ComponentName> excludedComponents = new HashSet<>();

    /**
     * Reads LockScreenSdk's context and process check, so LockScreenSdk must be initialised first.
     * It reads the charging state once, starts the worker thread and wires the system status
     * listener.
     */
    private LockScreenController(Context context) {
        this.context = context;
        ScreenState.init(this.context);
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        readChargingState(context);
        prefsProvider = new RecentPackages(this.context);
        appInfoProvider = new ForegroundAppDetector(this.context);

        excludedComponents.add(new ComponentName(this.context, MobileChargingActivity.class));

        // WeakHandler2 dispatches main-looper messages back to onMessage.
        mainHandler = new WeakHandler2(this, Looper.getMainLooper());
        // Worker thread for activity starts and process kills, which keeps them off the main
        // looper.
        HandlerThread thread = new HandlerThread("mc");
        thread.start();
        workerHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleWorkerMessage(msg);
            }
        };

        phoneStateListener = new DualPhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber, int sim1State) {
                callState = state;
            }
        };

        // Call-state listening and the first screen check happen only in the main process. Other
        // processes keep callState at idle.
        if (LockScreenSdk.getInstance().isMainProcess()) {
            try {
                OperatorInterface operator = OperatorInterface.getDefault(LockScreenSdk.getInstance().getContext());
                // Any telephony failure is swallowed, leaving callState at its idle default.
                operator.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Throwable ignore) {
            }

            // what 0 is WHAT_UPDATE_DATA: an initial checkScreenStatus on the worker thread.
            workerHandler.sendEmptyMessage(0);
        }

        SystemStatusObserver.getInstance.getSystemStatus().refreshBatteryLevel(this.context);

        // Power events are converted to the matching Intent action string, so onPowerChanged can
        // tell connect from disconnect.
        SystemStatusObserver.getInstance.addSystemStatusChangeListener(new SystemStatusListenerAdapter() {
            @Override
            public void onScreenOn() {
                handleScreenOn();
            }

            @Override
            public void onScreenOff() {
                handleScreenOff();
            }

            @Override
            public void onPowerDisconnected(SystemStatus systemStatus) {
                onPowerChanged(Intent.ACTION_POWER_DISCONNECTED);
            }

            @Override
            public void onPowerConnected(SystemStatus systemStatus) {
                onPowerChanged(Intent.ACTION_POWER_CONNECTED);
            }
        });
    }

    // handle the current state as screen off when the screen is off or the keyguard is locked
    private void checkScreenStatus() {
        if (!powerManager.isScreenOn() || AndroidApiHelper.isKeyguardLocked(context, false)) {
            handleScreenOff();
        }
    }

    /**
     * Runs on the worker thread. Any exception is swallowed, so a failed start or kill is dropped
     * instead of reaching the thread.
     */
    private void handleWorkerMessage(Message msg) {
        try {
            switch (msg.what) {
                case WHAT_UPDATE_DATA: {
                    checkScreenStatus();
                    break;
                }
                case WHAT_JUST_GO: {
                    @SuppressWarnings("unchecked")
                    List<Intent> intentList = (List<Intent>) msg.obj;
                    // Re-queues the same list 300 ms ahead before starting its head, so the
                    // intents start in order. For example, [home, target, lock] starts home now,
                    // target at 300 ms and lock at 600 ms; the empty pass at 900 ms ends the
                    // chain.
                    if (!intentList.isEmpty()) {
                        Message msg1 = workerHandler.obtainMessage(WHAT_JUST_GO, intentList);
                        workerHandler.sendMessageDelayed(msg1, 300);
                        Intent intent = intentList.remove(0);
                        // NEW_TASK is required because the start comes from a non-activity
                        // context.
                        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
                }
                case WHAT_KILL: {
                    // Kills every package in the configured kill list. This API only affects
                    // background processes.
                    List<String> killList = DataListHelper.getInstance().getKillList();
                    for (String pkg : killList) {
                        activityManager.killBackgroundProcesses(pkg);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    public void setLockScreenType(LockScreenTypeEnum lockScreenType) {
        this.lockScreenType = lockScreenType;
    }

    public LockScreenTypeEnum getLockScreenType() {
        return lockScreenType;
    }

    /**
     * Registering an activity also sets the type to ACTIVITY, which dismissLockScreen relies on.
     */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        setLockScreenType(LockScreenTypeEnum.ACTIVITY);
    }

    /**
     * Returns null when no activity was set, when it was collected, or when it is finishing.
     */
    public Activity getActivity() {
        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
            if (activity != null && activity.isFinishing()) {
                activity = null;
            }
        }
        return activity;
    }

    @Override
    public void onMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case MSG_SHOW_BY_SCREEN_ON: {
                // A call that began during the 3 s delay cancels the screen-on show.
                if (callState != TelephonyManager.CALL_STATE_IDLE) {
                    break;
                }
                // With no lock screen type set, it shows with source 6 only when the foreground
                // app is in the charging list and hasCandidateApp does not block it.
                if (lockScreenType == LockScreenTypeEnum.NONE) {
                    if (isCurrentAppListed() && !hasCandidateApp(6)) {
                        LockScreenLauncher.tryShow(context, 6);
                    }
                } else {
                    // Candidates are read before the handled check. When ScreenState reports
                    // handled, the lock screen is dismissed whatever they contain.
                    List<String> candidateApps = getCandidateApps(3);
                    if (ScreenState.isHandled()) {
                        String lastPackage = ScreenState.getLastPackage();
                        dismissForApp(lastPackage);
                        break;
                    }
                    // The first recent app that is outside the data-list whitelist but passes
                    // isWhitelisted dismisses the lock screen and ends handling.
                    for (String pkg : candidateApps) {
                        if (!TextUtils.isEmpty(pkg) && !DataListHelper.getInstance().getWhiteList().contains(pkg) && isWhitelisted(pkg)) {
                            dismissForApp(pkg);
                            return;
                        }
                    }
                    // Otherwise tryShow runs again over a listed foreground app.
                    if (isCurrentAppListed()) {
                        LockScreenLauncher.tryShow(context, 6);
                    }
                }
                break;
            }
            // Shows over a listed app, then re-arms itself. This repeats every 3 s while the
            // screen stays off within 60 s of the user-present event.
            case MSG_SHOW_BY_USER_PRESENT: {
                lockListedApp();
                scheduleRelock();
                break;
            }
            case MSG_SHOW_BY_LAUNCH_APP: {
                // arg1 carries the source code that showLockScreen was given.
                launchLastUsedApp(msg.arg1);
                break;
            }
        }
    }

    private void dismissForApp(String packageName) {
        dismissLockScreen();
    }

    /**
     * ACTIVITY mode finishes the activity and starts JustGo. FLOAT_VIEW stops the float service.
     * NONE does nothing.
     */
    void dismissLockScreen() {
        if (lockScreenType == LockScreenTypeEnum.ACTIVITY && getActivity() != null) {
            getActivity().finish();
            JustGo.start(context);
        } else if (lockScreenType == LockScreenTypeEnum.FLOAT_VIEW) {
            LockScreenFloatViewService.stopFloatView(LockScreenSdk.getInstance().getContext());
        }
    }

    private void readChargingState(Context context) {
        // A null receiver reads the sticky ACTION_BATTERY_CHANGED intent without registering
        // anything. A null result leaves charging at 0.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery on power counts as charging.
            boolean ret = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            charging = ret ? 1 : 0;
        }
    }

    /**
     * Cancels any pending relock and schedules a screen-on show 3 s later. A screen-off within
     * those 3 s removes that message again.
     */
    public void handleScreenOn() {
        SystemStatusObserver.getInstance.getSystemStatus().updateBattery(context);

        if (callState != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }

        // Refreshed before queuing, because onMessage and hasCandidateApp read ScreenState's
        // handled flag.
        ScreenState.refresh(context);
        mainHandler.removeMessages(MSG_SHOW_BY_USER_PRESENT);
        mainHandler.sendEmptyMessageDelayed(MSG_SHOW_BY_SCREEN_ON, LAUNCH_APP_SHOW_INTERVAL);
    }

    /**
     * Matches by substring in either direction, so "com.a" and "com.a.b" match each other. An
     * empty foreground package or an empty list gives false.
     */
    private boolean isCurrentAppListed() {
        String currentPackage = appInfoProvider.getForegroundPackage();
        if (!TextUtils.isEmpty(currentPackage)) {
            List<String> chargingPkgs = DataListHelper.getInstance().getChargingPkgs();
            for (String item : chargingPkgs) {
                boolean isIn = !TextUtils.isEmpty(item) && (item.contains(currentPackage) || currentPackage.contains(item));
                if (isIn) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onUserPresent() {
        lastActiveTime = System.currentTimeMillis();
        SystemStatusObserver.getInstance.getSystemStatus().updateBattery(context);
        scheduleRelock();
    }

    private void scheduleRelock() {
        // True only within 60 s of the last user-present event. abs() also counts a clock set back
        // by less than 60 s as inside the window.
        boolean needRelock = lastActiveTime > 0 && Math.abs(System.currentTimeMillis() - lastActiveTime) < RELOCK_INTERVAL;
        // A relock is queued only while the screen is off, and it fires 3 s later as
        // MSG_SHOW_BY_USER_PRESENT.
        if (needRelock && !powerManager.isScreenOn()) {
            mainHandler.removeMessages(MSG_SHOW_BY_USER_PRESENT);
            mainHandler.sendEmptyMessageDelayed(MSG_SHOW_BY_USER_PRESENT, LAUNCH_APP_SHOW_INTERVAL);
        }
    }

    /**
     * Unlike isCurrentAppListed, this needs an exact package match, and it shows only while the
     * screen is off.
     */
    private void lockListedApp() {
        List<String> chargingPkgs = DataListHelper.getInstance().getChargingPkgs();
        boolean screenOn = powerManager.isScreenOn();
        String currentPackage = appInfoProvider.getForegroundPackage();
        if (!screenOn && !TextUtils.isEmpty(currentPackage)
                && chargingPkgs.contains(currentPackage)
                && !hasCandidateApp(5)) {
            LockScreenLauncher.tryShow(context, 5);
        }
    }

    /**
     * Drops any pending screen-on show, then shows with source 3 if more than 3 s have passed
     * since the last recorded screen show.
     */
    public void handleScreenOff() {
        SystemStatusObserver.getInstance.getSystemStatus().updateBattery(context);

        if (callState != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }

        ScreenState.refresh(context);
        mainHandler.removeMessages(MSG_SHOW_BY_SCREEN_ON);
        if (isScreenShowIntervalElapsed()) {
            showLockScreen(3);
        }
    }

    public boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Ignored outside the main process. Connect sets charging before the call check, so a call
     * does not lose that state.
     */
    public void onPowerChanged(String action) {
        if (!LockScreenSdk.getInstance().isMainProcess()) {
            return;
        }

        ScreenState.refresh(context);

        if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            // A disconnect without a prior connect (charging 0) is ignored. So is one during a
            // call, in which case charging stays 1.
            if (charging == 0 || callState != TelephonyManager.CALL_STATE_IDLE) {
                return;
            }

            // Shows in portrait only, and at most once per 60 s across connect and disconnect,
            // because both share one timestamp.
            if (isPowerShowIntervalElapsed() && !isLandscape()) {
                showLockScreen(2);
            }

            // Cleared after the show check so that a repeated disconnect is ignored.
            charging = 0;
        }

        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            charging = 1;

            if (callState != TelephonyManager.CALL_STATE_IDLE) {
                return;
            }

            // Connect shows only while the screen is interactive; disconnect does not need that.
            boolean isInteractive = powerManager.isScreenOn();
            if (isPowerShowIntervalElapsed() && isInteractive && !isLandscape()) {
                showLockScreen(1);
            }
        }
    }

    public void updateScreenShowTime() {
        PrefsFacade.putLong(context, LAST_SHOW_TIME_SCREEN_ON_OR_OFF, System.currentTimeMillis());
    }

    /**
     * A stored 0 (never shown) makes the gap the whole epoch time, so the first check passes.
     */
    public boolean isScreenShowIntervalElapsed() {
        long lastTime = PrefsFacade.getLong(context, LAST_SHOW_TIME_SCREEN_ON_OR_OFF, 0);
        return Math.abs(System.currentTimeMillis() - lastTime) > LAUNCH_APP_SHOW_INTERVAL;
    }

    public void updatePowerShowTime() {
        //记录插拔电源时弹出锁屏的时间，与当前时间不满足最小间隔的不弹
        PrefsFacade.putLong(context, LAST_SHOW_TIME_CONNECT_OR_DISCONNECT_POWER, System.currentTimeMillis());
    }

    /**
     * Same rule as the screen interval, but with the 60 s power gap.
     */
    public boolean isPowerShowIntervalElapsed() {
        long lastTime = PrefsFacade.getLong(context, LAST_SHOW_TIME_CONNECT_OR_DISCONNECT_POWER, 0);
        return Math.abs(System.currentTimeMillis() - lastTime) > POWER_SHOW_INTERVAL;
    }

    /**
     * Synchronized lazy singleton. The first call builds the controller with LockScreenSdk's
     * context, so that context must already be set.
     */
    public static synchronized LockScreenController getInstance() {
        if (instance == null) {
            instance = new LockScreenController(LockScreenSdk.getInstance().getContext());
        }
        return instance;
    }

    /**
     * True if the package is in PackageWhitelist, or else in a non-empty cached package list.
     * Empty input, or a null or empty cache, gives false.
     */
    public boolean isWhitelisted(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            boolean whitelisted;
            List<String> whitelist = PackageListCache.getInstance().getPackageNames();
            if (PackageWhitelist.contains(packageName)) {
                whitelisted = true;
            } else if (whitelist != null && whitelist.size() != 0) {
                whitelisted = whitelist.contains(packageName);
            } else {
                whitelisted = false;
            }
            return whitelisted;
        }
        return false;
    }

    /**
     * Any failure while reading recent packages yields an empty set, which leaves callers with no
     * candidates.
     */
    private LinkedHashSet<String> getAppList(int topCount) {
        LinkedHashSet<String> appList;
        try {
            appList = prefsProvider.getRecentPackages(topCount);
        } catch (Throwable e) {
            appList = new LinkedHashSet<>();
        }
        return appList;
    }

    /**
     * Returns recent apps in order, up to but not including the first home launcher found.
     * Launchers are checked in their own order, and the first one present sets the cut. For
     * example, recent [a, b, L, c] with launcher L gives [a, b]. With no launcher present, every
     * recent app is returned; a launcher at position 0 gives an empty list.
     */
    public List<String> getCandidateApps(int topCount) {
        System.currentTimeMillis();
        List<String> result = new ArrayList<>();
        List<String> launchers = Utils.getHomeLauncherPackages(context);
        LinkedHashSet<String> uniqueApps = getAppList(topCount);
        List<String> apps = new ArrayList<>();
        apps.addAll(uniqueApps);
        int lastHomeLauncherPosition = apps.size() - 1;
        for (String pkg : launchers) {
            int posi = apps.indexOf(pkg);
            if (posi > -1) {
                lastHomeLauncherPosition = posi - 1;
                break;
            }
        }

        for (int i = 0; i <= lastHomeLauncherPosition; i++) {
            result.add(apps.get(i));
        }
        return result;
    }

    /**
     * True when ScreenState is already handled, or when a recent app before the launcher is
     * outside the data-list whitelist yet passes isWhitelisted. Callers treat true as a reason not
     * to show.
     */
    private boolean hasCandidateApp(int maxAppCount) {
        if (!ScreenState.isHandled()) {
            List<String> apps = getCandidateApps(3);
            List<String> myList = DataListHelper.getInstance().getWhiteList();
            for (String pkg : apps) {
                if (!TextUtils.isEmpty(pkg) && !myList.contains(pkg) && isWhitelisted(pkg)) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Nothing is shown when hasCandidateApp returns true. Power sources go through the full-screen
     * check, screen-off and listed-app sources may first restore the last used app, and any other
     * source shows directly.
     */
    private void showLockScreen(int from) {
        if (hasCandidateApp(from)) {
            return;
        }

        switch (from) {
            case 1:
            case 2:
                // Stored for onResult, which runs when FullScreenChecker answers.
                pendingType = from;
                FullScreenChecker.checkFullScreen(context, this);
                break;
            case 3:
            case 5: {
                List<String> chargingPkgs = DataListHelper.getInstance().getChargingPkgs();
                // With no charging packages there is no app to restore, so it shows at once;
                // otherwise launchLastUsedApp runs 2 s later.
                if (chargingPkgs.isEmpty()) {
                    LockScreenLauncher.tryShow(context, from);
                } else {
                    Message msg = mainHandler.obtainMessage(MSG_SHOW_BY_LAUNCH_APP, from, 0);
                    mainHandler.sendMessageDelayed(msg, LAUNCH_APP_TASK_SHOW_INTERVAL);
                }
                break;
            }
            default: {
                LockScreenLauncher.tryShow(context, from);
                break;
            }
        }
    }

    /**
     * Builds an intent chain for the worker: the home activity, then the last used charging-list
     * app, then the lock activity if shouldShow allows it. It falls back to tryShow when no home
     * activity or target is found, or when the target fails the permission check.
     */
    private void launchLastUsedApp(int from) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ComponentName bestActivity = AndroidApiHelper.getBestActivity(context, intent);
        if (bestActivity != null) {
            intent.setComponent(bestActivity);
            List<String> chargingPkgs = DataListHelper.getInstance().getChargingPkgs();
            Set<String> whiteList = new HashSet<>();
            whiteList.addAll(chargingPkgs);
            ComponentName target = AndroidApiHelper.getLastUsedActivity(context, whiteList, excludedComponents);
            if (target != null) {
                // Drops any chain still in progress so that two chains do not interleave.
                workerHandler.removeMessages(WHAT_JUST_GO);
                if (!AndroidApiHelper.checkComponentPermission(context, target)) {
                    LockScreenLauncher.tryShow(context, from);
                    return;
                }

                List<Intent> intentList = new ArrayList<>();
                intentList.add(intent);
                // When the target is the home activity itself, its intent is skipped so home is
                // not started twice.
                if (!target.equals(bestActivity)) {
                    Intent targetIntent = new Intent();
                    targetIntent.setComponent(target);
                    targetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    targetIntent.setAction(Intent.ACTION_MAIN);
                    intentList.add(targetIntent);
                }
                if (LockScreenLauncher.shouldShow(from)) {
                    // An open float view is stopped before the activity form is queued.
                    if (getInstance().getLockScreenType() == LockScreenTypeEnum.FLOAT_VIEW) {
                        LockScreenFloatViewService.stopFloatView(context);
                    }
                    Intent lockScreenIntent = new Intent(context, MobileChargingActivity.class);
                    lockScreenIntent.putExtra("extra_from", from);
                    intentList.add(lockScreenIntent);
                } else {
                    // When shouldShow declines, tryShow is called directly and the chain starts
                    // only home and the target.
                    LockScreenLauncher.tryShow(context, from);
                }
                Message msg = workerHandler.obtainMessage(WHAT_JUST_GO, intentList);
                workerHandler.sendMessage(msg);
                return;
            }
        }
        LockScreenLauncher.tryShow(context, from);
    }

    @Override
    public void onResult(int result) {
        switch (result) {
            case 0:
            case 2:
                LockScreenLauncher.tryShow(context, pendingType);
                updatePowerShowTime();
                break;
        }
        pendingType = -1;
    }

    /**
     * The kill runs later on the worker thread as WHAT_KILL.
     */
    public void scheduleKillBackground() {
        workerHandler.sendEmptyMessage(WHAT_KILL);
    }
}
