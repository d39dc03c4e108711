package com.qihoo.mm.camera.v5;

import android.content.Context;

import com.qihoo360.mobilesafe.share.SharedPrefs;

/**
 * Records when the last update check ended, whatever its result.
 */
public class UpdateStateHelper {
    public static void onCheckFinished(Context context) {
        SharedPrefs.putLong(context, "app_update_last_check_time", System.currentTimeMillis());
    }
}
