package com.prirara.lib.cloudab;

import android.content.Context;

/**
 * The cloud config library's environment, set once by the app.
 */
public class AppEnv {
    private static CloudConfig config;
    private static String channel;

    public static void init(CloudConfig cloudConfig) {
        config = cloudConfig;
        channel = cloudConfig.channel;
    }

    public static Context getContext() {
        return config != null ? config.context : null;
    }

    public static String getUid() {
        return config != null ? config.uid : null;
    }

    public static boolean isDebug() {
        return config != null && config.debug;
    }

    /** Seconds that must pass between two requests to the server. */
    public static long getRequestInterval() {
        return config != null ? config.requestInterval : 6 * 60 * 60;
    }

    /** The server, as set by the app; the "cloudab.url" setting points it elsewhere. */
    public static String getServerUrl() {
        return System.getProperty("cloudab.url", config != null ? config.serverUrl : null);
    }

    public static String getChannel() {
        return channel;
    }

    static void setChannel(String value) {
        channel = value;
    }
}
