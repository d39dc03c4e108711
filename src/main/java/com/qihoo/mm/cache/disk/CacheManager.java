package com.qihoo.mm.cache.disk;

import android.content.Context;

import java.io.File;

/**
 * A disk cache of named values, one file per key under the app's cache directory.
 */
public class CacheManager {
    private static CacheManager sInstance;
    private final File dir;

    private CacheManager(Context context) {
        dir = new File(context.getCacheDir(), "disk_cache");
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CacheManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public CacheEntry getEntry(String key) {
        return new CacheEntry(new File(dir, key));
    }
}
