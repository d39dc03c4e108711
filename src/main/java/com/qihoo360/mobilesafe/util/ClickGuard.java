package com.qihoo360.mobilesafe.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops repeated taps: a tap later than the last accepted tap on the same target, but by less than
 * {@link #INTERVAL_MS}, is "fast". The form without an id guards all such callers together.
 */
public class ClickGuard {
    static final long INTERVAL_MS = 500;
    private static final int ANY = 0;
    private static final Map<Integer, Long> LAST = new HashMap<Integer, Long>();

    public static boolean isFastClick() {
        return isFastClick(ANY);
    }

    public static synchronized boolean isFastClick(int targetId) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST.get(targetId);
        if (last != null && now > last && now - last < INTERVAL_MS) {
            return true;
        }
        LAST.put(targetId, now);
        return false;
    }
}
