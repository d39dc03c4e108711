/*
 * Shared constants and settings for the location code: a debug switch, a default total timeout of
 * 10000 ms, int constant sets for location modes and coordinate types, and a process-wide UI
 * version that stays -1 until initUIVersion sets it.
 */
package com.meldabex.location;

public class LocationConfig {

    public static final boolean DEBUG = false;

    public static final long DEFAULT_TOTAL_TIME = 10000;// 超时总时长


    public @interface LocationMode {
        int IP = 0, GPS = 1, GOOOGLE_PLAY = 2, IP_GPS = 3, IP_GOOOGLE_PLAY = 4;
    }

    public @interface LocationType {
        int GPS = 0, IP = 1, GOOGLE_PLAY = 2;
    }

    private LocationConfig() {
    }

    public LocationConfig getInstance() {
        return Provider.sLocationManager;
    }

    private static class Provider {
        private static LocationConfig sLocationManager = new LocationConfig();
    }

    /**
     * 用于区分 UI 版本，默认 -1
     */
    private static int UIVERSION = -1;

    public static int getUIVersion() {
        return UIVERSION;
    }

    public static void initUIVersion(int uiVersion) {
        LocationConfig.UIVERSION = uiVersion;
    }
}
