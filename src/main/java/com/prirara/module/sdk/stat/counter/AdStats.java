package com.prirara.module.sdk.stat.counter;

import android.content.Context;

import com.prirara.module.sdk.util.common.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Counts the ad server requests per placement and the loads of the day.
 */
public class AdStats {
    /** Key of the placement's request count in {@link #getCounts}. */
    public static final int KEY_REQUESTS = 3;

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static void recordRequest(Context context, int mid) {
        String key = "req_" + today() + "_" + mid;
        PrefUtils.put(context, key, PrefUtils.get(context, key, 0) + 1);
    }

    public static void recordLoad(Context context) {
        String key = "load_" + today();
        PrefUtils.put(context, key, PrefUtils.get(context, key, 0) + 1);
    }

    public static int getRequestCount(Context context, int mid) {
        return PrefUtils.get(context, "req_" + today() + "_" + mid, 0);
    }

    /** Today's counts for a placement: its requests under {@link #KEY_REQUESTS}, capped at max when max > 0. */
    public static Map<Integer, Integer> getCounts(Context context, int max, int mid, int sceneId, int type) {
        Map<Integer, Integer> counts = new HashMap<>();
        int requests = getRequestCount(context, mid);
        counts.put(KEY_REQUESTS, max > 0 ? Math.min(requests, max) : requests);
        return counts;
    }
}
