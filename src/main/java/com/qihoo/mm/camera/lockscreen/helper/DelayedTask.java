package com.qihoo.mm.camera.lockscreen.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread after a delay.
 */
public class DelayedTask {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable task, long delayMillis) {
        HANDLER.postDelayed(task, delayMillis);
    }
}
