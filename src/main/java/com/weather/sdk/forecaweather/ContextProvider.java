package com.weather.sdk.forecaweather;

import android.content.Context;

import java.io.File;

/**
 * Holds the application context for the weather SDK and the root directory of its file cache.
 */
public class ContextProvider {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The cache root, files/weather, created on demand.
     */
    public static String getRootDir() {
        File dir = new File(context.getFilesDir(), "weather");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
