package com.qihoo.mm.camera.glide;

import com.bumptech.glide.Glide;
import com.qihoo360.mobilesafe.util.AppContextHolder;

public final class GlideCacheHelper {

    /**
     * Uses the application context, so any caller can reach the single Glide instance. Glide
     * clears its disk cache only off the main thread, so the work runs on a thread of its own.
     */
    public static void clearDiskCache(){
        final Glide glide = Glide.get(AppContextHolder.getContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                glide.clearDiskCache();
            }
        }, "GlideClearDiskCache").start();
    }

    /** Frees the memory cache of thumbnails before a screen decodes a full-size picture. */
    public static void clearMemoryCache() {
        Glide.get(AppContextHolder.getContext()).clearMemory();
    }


}
