package com.prirara.module.sdk.ad.loader;

/**
 * How long a loaded network ad may wait to be shown.
 */
final class CacheTimeUtil {
    /** Interstitials (31, 32, 56, 57, 58, 64) and rewarded video (53) keep 1 hour at most; others their own time. */
    static long resolveCacheTime(int sceneId, long adCacheTime) {
        switch (sceneId) {
            case 31:
            case 32:
            case 53:
            case 56:
            case 57:
            case 58:
            case 64:
                return Math.min(adCacheTime, 60 * 60 * 1000L);
            default:
                return adCacheTime;
        }
    }
}
