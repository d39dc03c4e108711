package com.qihoo.security.library.applock.manager;

import android.content.Context;

/**
 * The intent actions of the app lock, prefixed with the app's package so that two apps carrying
 * the library do not answer each other's intents.
 */
public class AppLockActions {
    public static final String EXTRA_PACKAGE_NAME = "extra_package_name";
    private static AppLockActions instance;
    /** Shows and hides the unlock overlay (PrivacyService). */
    public final String actionShowLock;
    public final String actionHideLock;
    /** Turns the lock engine on and off (CoreService). */
    public final String enableAction;
    public final String disableAction;
    /** Binds CoreService for the lock engine's binder. */
    public final String bindAction;

    private AppLockActions(String pkg) {
        actionShowLock = pkg + ".applock.action.SHOW_LOCK";
        actionHideLock = pkg + ".applock.action.HIDE_LOCK";
        enableAction = pkg + ".applock.action.ENABLE";
        disableAction = pkg + ".applock.action.DISABLE";
        bindAction = pkg + ".applock.action.BIND";
    }

    public static synchronized AppLockActions getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockActions(context.getPackageName());
        }
        return instance;
    }
}
