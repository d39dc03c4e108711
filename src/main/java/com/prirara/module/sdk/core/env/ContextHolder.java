package com.prirara.module.sdk.core.env;

import android.content.Context;

/**
 * The application context of the ad SDK.
 */
public class ContextHolder {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
