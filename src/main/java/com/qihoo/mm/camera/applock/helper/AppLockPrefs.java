/*
 * Reads and writes app lock flags and timestamps in shared preferences through the given context.
 * Each value has its own key and reads as 0 or false when unset. Two of the checks also ask
 * AppLockUtil for the lock's disabled state and its relock delay.
 */
package com.qihoo.mm.camera.applock.helper;

import android.content.Context;

import com.qihoo.security.library.applock.util.AppLockUtil;
import com.qihoo360.mobilesafe.share.SharedPrefs;

public class AppLockPrefs {


    /**
     * Returns 0 until setScreenOnAdTime has stored a value.
     */
    public static long getScreenOnAdTime(Context context) {
        return
                SharedPrefs.getLong(context, "app_lock_screen_on_request_ad", 0L);
    }

    public static void setScreenOnAdTime(Context context, long time) {
        SharedPrefs.putLong(context, "app_lock_screen_on_request_ad", time);
    }

    public static void setPatternHiddenTrack(Context context, boolean hidden) {
        SharedPrefs.putBoolean(context, "app_lock_pattern_hidden_track", hidden);
    }

    public static boolean isPatternHiddenTrack(Context context) {
        return
                SharedPrefs.getBoolean(context, "app_lock_pattern_hidden_track", false);
    }

    public static boolean isResumeRequired(Context context) {
        // True only when the lock is disabled and no resume time has been stored; an absent key
        // reads as 0.
        return
                AppLockUtil.isDisabled(context) && SharedPrefs.getLong(context, "app_lock_resume_time", 0L) == 0L;
    }

    /** The tip that offers a relock delay after frequent unlocks; only while apps relock at once. */
    public static boolean isFrequentUnlockTipEnabled(Context context) {
        return AppLockUtil.getRelockDelay(context) == 0L;
    }

    public static boolean isFrequentlyUnlock(Context context) {
        return
                SharedPrefs.getBoolean(context, "app_lock_frequently_unlock", false);
    }

    /**
     * Only ever sets the flag to true; no method in this class clears it.
     */
    public static void setFrequentlyUnlock(Context context) {
        SharedPrefs.putBoolean(context, "app_lock_frequently_unlock", true);
    }
}
