// Stand-in for the MoPub SDK: only the members this app calls; no network ad is requested or shown.
package com.mopub.network;

import android.content.Context;

public class PlayServicesUrlRewriter {
    public static final String UDID_TEMPLATE = "mp_tmpl_advertising_id";
    private final String deviceId;

    public PlayServicesUrlRewriter(String deviceId, Context context) {
        this.deviceId = deviceId;
    }

    /** Puts the device id where the url holds the advertising id template. */
    public String rewriteUrl(String url) {
        return url.replace(UDID_TEMPLATE, deviceId == null ? "" : deviceId);
    }
}
