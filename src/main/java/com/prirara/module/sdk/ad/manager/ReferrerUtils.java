package com.prirara.module.sdk.ad.manager;

import java.util.Locale;

public class ReferrerUtils {
    /** True for a Google Play link (market: or play.google.com). */
    public static boolean isMarketUrl(String url) {
        if (url == null) {
            return false;
        }
        String u = url.trim().toLowerCase(Locale.US);
        return u.startsWith("market://") || u.startsWith("https://play.google.com/store/apps")
                || u.startsWith("http://play.google.com/store/apps");
    }
}
