package com.qihoo.mm.camera;

import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

/**
 * Whether this is the app's first launch since install. The first call answers true and records
 * the launch, so every later call answers false.
 */
public class AppLaunchState {
    private static final String KEY_FIRST_LAUNCH = "key_app_first_launch";

    public static synchronized boolean isFirstLaunch() {
        boolean first = SharedPrefs.getBoolean(AppContextHolder.getContext(), KEY_FIRST_LAUNCH, true);
        if (first) {
            SharedPrefs.putBoolean(AppContextHolder.getContext(), KEY_FIRST_LAUNCH, false);
        }
        return first;
    }
}
