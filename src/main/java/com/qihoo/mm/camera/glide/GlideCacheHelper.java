package com.qihoo.mm.camera.glide;

import com.bumptech.glide.Glide;
import com.qihoo360.mobilesafe.core.AppContextHolder;

public final class GlideCacheHelper {

    /**
     * Uses the application context, so any caller can reach the single Glide instance.
     */
    public static void clearDiskCache(){
        Glide.b(AppContextHolder.getContext()).a();
    }

}
