package com.qihoo.security.library.applock.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import com.qihoo.security.library.applock.settings.AppLockSettings;
import com.qihoo360.mobilesafe.share.SharedPrefs;

/**
 * The app lock switches: on/off status, the temporary disable, the relock mode and delay.
 */
public class AppLockUtil {
    private static final String KEY_STATUS = "app_lock_status";
    private static final String KEY_DISABLED = "app_lock_disabled";
    private static final String KEY_WORK_MODE = "app_lock_work_mode";
    /** Also read as it is by the unlock overlay and AppLockPrefs. */
    public static final String KEY_RELOCK_DELAY = "app_lock_resume_time";
    /** Relock modes: when the locked app is left, when the screen turns off. */
    public static final int RELOCK_ON_LEAVE = 0, RELOCK_ON_SCREEN_OFF = 1;

    public static boolean isPasswordSet(Context context) {
        int type = AppLockSettings.getLockType(context);
        return type == AppLockSettings.TYPE_PATTERN || type == AppLockSettings.TYPE_PIN;
    }

    /** Whether the app lock's own screens must ask for the passcode again. */
    public static boolean shouldLock(Context context) {
        return isPasswordSet(context) && getLockStatus(context) && !isDisabled(context);
    }

    public static boolean getLockStatus(Context context) {
        return SharedPrefs.getBoolean(context, KEY_STATUS, false);
    }

    public static void setLockStatus(Context context, boolean on) {
        SharedPrefs.putBoolean(context, KEY_STATUS, on);
    }

    public static boolean isDisabled(Context context) {
        return SharedPrefs.getBoolean(context, KEY_DISABLED, false);
    }

    public static void setDisabled(Context context, boolean disabled) {
        SharedPrefs.putBoolean(context, KEY_DISABLED, disabled);
    }

    public static int getWorkMode(Context context) {
        return SharedPrefs.getInt(context, KEY_WORK_MODE, RELOCK_ON_LEAVE);
    }

    public static void setWorkMode(Context context, int mode) {
        SharedPrefs.putInt(context, KEY_WORK_MODE, mode);
    }

    /** Milliseconds an unlocked app stays open after it was left (or the screen went off); 0 relocks at once. */
    public static long getRelockDelay(Context context) {
        return SharedPrefs.getLong(context, KEY_RELOCK_DELAY, 0L);
    }

    public static void setRelockDelay(Context context, long delay) {
        SharedPrefs.putLong(context, KEY_RELOCK_DELAY, delay);
    }

    /** Whether the device's own screen lock is secured. */
    public static boolean isSystemLockEnabled(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardSecure();
    }

    /** Whether the device can tell the foreground app: from the running tasks before Lollipop, from the usage stats since. */
    public static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || context.getSystemService(Context.USAGE_STATS_SERVICE) != null;
    }
}
