package com.prirara.module.sdk.platform.ads;

public class AdTypeUtils {
    /** Source types served directly by the ad server (direct and real-time ads). */
    public static boolean isSupported(int sourceType) {
        return sourceType == 0 || sourceType == 2 || sourceType == 100;
    }
}
