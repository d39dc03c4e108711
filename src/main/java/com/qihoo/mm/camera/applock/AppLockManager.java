package com.qihoo.mm.camera.applock;

import android.content.Context;

import com.qihoo.mm.camera.applock.eventbus.PasscodeEvent;
import com.qihoo.security.library.applock.util.AppLockUtil;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The app's side of the lock engine: what the lock screens tell it, and the apps chosen in the
 * first-time guide, which are locked once their passcode is set.
 */
public class AppLockManager {
    private static AppLockManager instance;
    private List<String> pendingLockPackages;

    private AppLockManager() {
        EventBus.getDefault().register(this);
    }

    public static synchronized AppLockManager getInstance() {
        if (instance == null) {
            instance = new AppLockManager();
        }
        return instance;
    }

    private static com.qihoo.security.library.applock.manager.AppLockManager engine() {
        return com.qihoo.security.library.applock.manager.AppLockManager.getInstance(context());
    }

    private static Context context() {
        return AppContextHolder.getContext();
    }

    /** The apps to lock when the passcode being set is saved. */
    public synchronized void setPendingLockPackages(List<String> packages) {
        pendingLockPackages = new ArrayList<>(packages);
    }

    /** The guide saved the passcode: the chosen apps are locked and noted as newly locked. */
    public void onEvent(PasscodeEvent event) {
        List<String> pending;
        synchronized (this) {
            pending = pendingLockPackages;
            pendingLockPackages = null;
        }
        if (event == PasscodeEvent.SET_SUECESS && pending != null) {
            for (String pkg : pending) {
                engine().lockApp(pkg);
            }
            AppLockRecord.getInstance().setNewlyLockedApps(pending);
        }
    }

    public List<String> getLockedApps() {
        return engine().getLockedApps();
    }

    /** Takes the app off the lock list. */
    public void unlockApp(String pkg) {
        engine().unlockApp(pkg);
    }

    public void onAppUnlocked(String pkg) {
        engine().onAppUnlocked(pkg);
    }

    public void onLockRequestIgnored(String pkg) {
        engine().onLockRequestIgnored(pkg);
    }

    public void setRelockDelay(long delay) {
        AppLockUtil.setRelockDelay(context(), delay);
    }

    public void setWorkMode(int mode) {
        AppLockUtil.setWorkMode(context(), mode);
    }
}
