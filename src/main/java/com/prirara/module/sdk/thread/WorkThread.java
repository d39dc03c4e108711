package com.prirara.module.sdk.thread;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The ad module's one background thread.
 */
public class WorkThread {
    private static HandlerThread thread;

    public static synchronized Looper getLooper() {
        if (thread == null) {
            thread = new HandlerThread("magic-work");
            thread.start();
        }
        return thread.getLooper();
    }
}
