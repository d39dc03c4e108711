package com.prirara.module.sdk.ad.loader;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the network loads that must start on the main thread.
 */
final class MainThreadHandler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    static void post(Runnable r) {
        HANDLER.post(r);
    }
}
