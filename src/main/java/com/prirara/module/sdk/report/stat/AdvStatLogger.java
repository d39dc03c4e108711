package com.prirara.module.sdk.report.stat;

import android.content.Context;

import com.meldabex.adv.help.entity.AdvData;
import com.prirara.module.kit.Log;

/**
 * Logs each step of an ad's life (request, load, show, click, close).
 */
public class AdvStatLogger {
    private static final String TAG = "AdvStat";

    public static void logRequest(Context context, AdvData data, String reason) {
        Log.d(TAG, "request " + data.getKey() + " " + reason);
    }

    public static void logResponse(Context context, AdvData data, int state) {
        Log.d(TAG, "response " + data.getKey() + " " + state);
    }

    public static void logStatus(Context context, int mid, int status) {
        Log.d(TAG, "status mid=" + mid + " " + status);
    }

    public static void logLoad(Context context, int mid, int success, int status, long millis) {
        Log.d(TAG, "load mid=" + mid + " ok=" + success + " status=" + status + " " + millis + "ms");
    }

    public static void logShow(Context context, AdvData data) {
        Log.d(TAG, "show " + data.getKey());
    }

    public static void logClick(Context context, AdvData data) {
        Log.d(TAG, "click " + data.getKey());
    }

    public static void logClosed(Context context, AdvData data) {
        Log.d(TAG, "closed " + data.getKey());
    }
}
