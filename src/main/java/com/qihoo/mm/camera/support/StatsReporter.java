package com.qihoo.mm.camera.support;

import android.text.TextUtils;
import android.util.Log;

/**
 * Usage statistics: each event is an id, optionally with a count value or string details. The analytics
 * service is outside the app, so the events are logged only.
 */
public class StatsReporter {
    private static final String TAG = "StatsReporter";

    public static void report(int eventId) {
        Log.d(TAG, String.valueOf(eventId));
    }

    public static void report(int eventId, long value) {
        Log.d(TAG, eventId + " value=" + value);
    }

    public static void report(int eventId, String... details) {
        Log.d(TAG, eventId + " " + TextUtils.join("|", details));
    }
}
