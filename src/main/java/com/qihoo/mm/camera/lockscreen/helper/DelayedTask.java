package com.qihoo.mm.camera.lockscreen.helper;

import com.qihoo.mm.camera.lockscreen.util.UiDelayHelper;

/**
 * Runs a task on the main thread after a delay.
 */
public class DelayedTask {
    public static void post(Runnable task, long delayMillis) {
        UiDelayHelper.postDelayed(task, delayMillis);
    }
}
