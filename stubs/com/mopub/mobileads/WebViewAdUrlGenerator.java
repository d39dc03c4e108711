// Stand-in for the MoPub SDK: only the members this app calls; no network ad is requested or shown.
package com.mopub.mobileads;

import android.content.Context;
import android.net.Uri;

public class WebViewAdUrlGenerator {
    private final Context context;
    private final boolean storePictureSupported;
    private String adUnitId;

    public WebViewAdUrlGenerator(Context context, boolean storePictureSupported) {
        this.context = context;
        this.storePictureSupported = storePictureSupported;
    }

    public WebViewAdUrlGenerator withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public String generateUrlString(String host) {
        return new Uri.Builder().scheme("https").authority(host).path("/m/ad")
                .appendQueryParameter("id", adUnitId)
                .appendQueryParameter("bundle", context.getPackageName())
                .appendQueryParameter("mr", storePictureSupported ? "1" : "0")
                .build().toString();
    }
}
