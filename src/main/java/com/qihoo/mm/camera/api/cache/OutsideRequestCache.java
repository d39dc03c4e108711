/*
 * Keeps a per-day request budget and the last raw outside-config response in one private
 * SharedPreferences file, out_side_request_cache.
 */
package com.qihoo.mm.camera.api.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.qihoo.mm.camera.utils.TimeFormatUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;

public class OutsideRequestCache {


    /**
     * Returns true and records the request when this is the first call on a new day, or when fewer
     * than 5 requests were counted today and more than 3 hours have passed. Otherwise it returns
     * false and leaves the prefs untouched. Example: the third request is at 09:00. A call at
     * 11:30 (2.5 h later) returns false. A call at 12:30 returns true and sets the count to 4.
     */
    public static boolean shouldRequest(Context context) {
        boolean requestFlag = true;
        long curTime = System.currentTimeMillis();
        SharedPreferences shared = context.getSharedPreferences("out_side_request_cache", Context.MODE_PRIVATE);

        long lastTime = shared.getLong("last_request_time", 0);
        boolean isSameDay = TimeFormatUtils.isSameDay(curTime, lastTime);

        if (!isSameDay) {
            // The first call of a day counts as request 1, so at most 5 calls per day return true.
            shared.edit().putInt("request_count", 1).putLong("last_request_time", curTime).commit();
        } else {
            int curRequestCount = shared.getInt("request_count", 0);
            // abs makes a backwards clock change still count as elapsed time.
            long delta = Math.abs(curTime - lastTime);
            if (curRequestCount < 5 && delta > DateUtils.HOUR_IN_MILLIS * 3) {
                shared.edit().putInt("request_count", curRequestCount + 1).putLong("last_request_time", curTime).commit();
            } else {
                requestFlag = false;
            }
        }

        return requestFlag;
    }

    public static void saveCacheKey(String cacheData) {
        SharedPreferences shared = AppContextHolder.getContext().getSharedPreferences("out_side_request_cache", Context.MODE_PRIVATE);
        // commit writes synchronously. The caller shown, OutsideConfigApi, runs this on an io
        // thread.
        shared.edit().putString("cache_key", cacheData).commit();
    }

    public static String getCacheKey() {
        SharedPreferences shared = AppContextHolder.getContext().getSharedPreferences("out_side_request_cache", Context.MODE_PRIVATE);

        return shared.getString("cache_key", null);
    }
}
