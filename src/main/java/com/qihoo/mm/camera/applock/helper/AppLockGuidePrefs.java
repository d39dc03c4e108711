/*
 * Stores one count under a single shared-preferences key through the app-wide context. The count
 * reads back as 0 until it is first set.
 */
package com.qihoo.mm.camera.applock.helper;

import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

public class AppLockGuidePrefs {

    private static AppLockGuidePrefs instance = null;

    public static void setNoEnableTimes(final int times) {
        SharedPrefs.putInt(AppContextHolder.getContext(), "notify_app_lock_guide_no_enable_times", times);
    }

    public static int getNoEnableTimes() {
        return SharedPrefs.getInt(AppContextHolder.getContext(), "notify_app_lock_guide_no_enable_times", 0);
    }
}
