package com.prirara.module.sdk.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;

/**
 * Sends an SDK action as a broadcast inside the app, after the given delay.
 */
public class ActionDispatcher {
    public static final String EXTRA_DATA = "extra_data";

    public static void dispatch(final Context context, String action, Serializable data, long delayMillis) {
        final Intent intent = new Intent(action).setPackage(context.getPackageName());
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        }, delayMillis);
    }
}
