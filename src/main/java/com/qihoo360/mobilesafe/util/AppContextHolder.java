package com.qihoo360.mobilesafe.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Holds the application context for code that has none at hand. The Application sets it in onCreate.
 */
public class AppContextHolder {
    private static Context sContext;
    private static volatile boolean sDownloading;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Resources getResources() {
        return sContext.getResources();
    }

    /** Whether the app update is being downloaded (read by the update provider). */
    public static boolean isDownloading() {
        return sDownloading;
    }

    public static void setDownloading(boolean downloading) {
        sDownloading = downloading;
    }
}
