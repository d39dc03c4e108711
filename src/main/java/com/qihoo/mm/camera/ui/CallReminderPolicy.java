package com.qihoo.mm.camera.ui;

import android.content.Context;

import com.qihoo360.mobilesafe.share.SharedPrefs;

/**
 * Whether the call reminder is on before the user chose: once the app has been installed for the
 * number of hours the cloud config gives.
 */
public class CallReminderPolicy {
    public static boolean isEnabled(Context context, int hoursAfterInstall) {
        long installTime = SharedPrefs.getLong(context, "key_new_user_install_time", System.currentTimeMillis());
        return System.currentTimeMillis() - installTime >= hoursAfterInstall * 3600 * 1000L;
    }
}
