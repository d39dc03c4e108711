/*
 * Resolves the base URLs of the ad and cloud services. Each getter first reads a named block from
 * the asset config "mac.ini", loaded once when the class initialises. When that value is empty or
 * absent, the getter falls back to a built-in default. The a_host and ea_host getters consult the
 * system property "magic.ads.url" first, so one property overrides both.
 */
package com.prirara.module.sdk.adloader;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.prirara.module.kit.tools.AssetsConfig;
import com.meldabex.adv.help.init.MagicSdk;

public class HostConfig {

    private static String defaultHost = "https://ul.toolbox-app.example/";


    @SuppressLint("StaticFieldLeak")
    private static AssetsConfig assetsConfig;

    static {
        // Runs once at class load, so MagicSdk must already hold an app context before any getter
        // is first called.
        assetsConfig = new AssetsConfig(MagicSdk.getAppContext(), "mac.ini");
    }

    public static String getPkgHost() {
        String host = readHost("pkg_host");
        if (TextUtils.isEmpty(host)) {
            host = "https://pks.a.adsdk.example/";
        }
        return host;
    }

    public static String getAHost() {
        String host = readHost("a_host");
        if (TextUtils.isEmpty(host)) {
            host = System.getProperty("magic.ads.url", "https://a.adsdk.example/");
        }
        return host;
    }

    public static String getLaHost() {
        String host = readHost("la_host");
        if (TextUtils.isEmpty(host)) {
            host = "https://l.a.adsdk.example/";
        }
        return host;
    }

    public static String getEaHost() {
        String host = readHost("ea_host");
        if (TextUtils.isEmpty(host)) {
            host = System.getProperty("magic.ads.url", "https://e.a.adsdk.example/");
        }
        return host;
    }

    public static String getWpHost() {
        String host = readHost("wp_host");
        if (TextUtils.isEmpty(host)) {
            host = "http://wp.cloudhub.example/";
        }
        return host;
    }

    public static String getPiHost() {
        String host = readHost("pi_host");
        if (TextUtils.isEmpty(host)) {
            host = "http://update-cloud.i.cloudhub.example/";
        }
        return host;
    }

    /**
     * Returns null only when no config object exists. Otherwise a missing block yields "", and
     * both cases make the getters use their fallback.
     */
    private static String readHost(String block) {
        if (assetsConfig != null) {
            return assetsConfig.getHost(block, "");
        }
        return null;
    }
}
