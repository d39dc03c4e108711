package com.qihoo.mm.camera.lockscreen.util;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread after a delay. */
public class UiDelayHelper {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
