package com.prirara.module.ads.utils;

import android.os.SystemClock;

/**
 * Guards ad clicks: drops a click that follows the last one too fast, and blocks clicks for a
 * while after a click went through.
 */
public class AdGuard {
    static final long FAST_CLICK_MS = 500;
    static final long BLOCK_MS = 1000;
    private static long lastClick;
    private static long blockedUntil;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClick != 0 && now - lastClick < FAST_CLICK_MS;
        lastClick = now;
        return fast;
    }

    /** True within a second of the last executed click; each unblocked call starts a new block. */
    public static synchronized boolean isBlocked() {
        long now = SystemClock.elapsedRealtime();
        if (now < blockedUntil) {
            return true;
        }
        blockedUntil = now + BLOCK_MS;
        return false;
    }
}
