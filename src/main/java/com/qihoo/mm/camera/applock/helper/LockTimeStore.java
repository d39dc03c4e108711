package com.qihoo.mm.camera.applock.helper;

import android.content.Context;

import com.qihoo360.mobilesafe.share.SharedPrefs;

/** When the app lock state was last recorded. */
public class LockTimeStore {
    private static final String KEY = "app_lock_last_record_time";

    public static long getLastTime(Context context) {
        return SharedPrefs.getLong(context, KEY, 0L);
    }

    public static void setLastTime(Context context, long time) {
        SharedPrefs.putLong(context, KEY, time);
    }
}
