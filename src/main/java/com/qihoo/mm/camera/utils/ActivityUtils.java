package com.qihoo.mm.camera.utils;

import android.app.Activity;
import android.content.Context;

import com.qihoo360.mobilesafe.share.SharedPrefs;

public class ActivityUtils {
    private static final String KEY_AUTO_SAVE = "key_settings_auto_save_switch";

    /** The screen exists and is neither finishing nor destroyed. */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Whether shots go straight to the album (the setting "save original photo"); on by default. */
    public static boolean isAutoSaveEnabled(Context context) {
        return SharedPrefs.getBoolean(context, KEY_AUTO_SAVE, true);
    }

    public static void setAutoSaveEnabled(Context context, boolean enabled) {
        SharedPrefs.putBoolean(context, KEY_AUTO_SAVE, enabled);
    }
}
