package com.qihoo.security.library.applock.config;

import android.content.Context;

import com.qihoo.security.library.applock.manager.AppLockActions;

/**
 * Where the app lock screens find the lock engine: the action that binds the service holding it.
 */
public class AppLockConfig {
    private static AppLockConfig instance;
    public final String serviceAction;

    private AppLockConfig(Context context) {
        serviceAction = AppLockActions.getInstance(context).bindAction;
    }

    public static synchronized AppLockConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockConfig(context);
        }
        return instance;
    }
}
