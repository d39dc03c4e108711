package com.qihoo.mm.camera.cloud.sync;

import android.content.Context;
import android.text.format.DateUtils;

import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo.mm.camera.utils.DateUtils2;
import com.qihoo360.mobilesafe.share.SharedPrefs;

/**
 * Lets the cloud config sync run with a network and at most once every four hours.
 */
public class SyncGate {
    static final String KEY_LAST_SYNC = "key_last_cloud_sync_time";

    public static boolean canSync(Context context) {
        return LocaleChecker.isNetworkAvailable(context)
                && DateUtils2.hasElapsed(SharedPrefs.getLong(context, KEY_LAST_SYNC, 0L), 4 * DateUtils.HOUR_IN_MILLIS);
    }
}
