// Stand-in for the MoPub SDK: only the members this app calls; no network ad is requested or shown.
package com.mopub.network;

import android.content.Context;
import android.webkit.WebSettings;

public class Networking {
    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            return System.getProperty("http.agent", "");
        }
    }
}
