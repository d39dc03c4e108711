// Stand-in for the Appnext SDK: only the members this app calls; no network ad is requested or shown.
package com.appnext.nativeads;

import android.content.Context;

public class NativeAd {
    private NativeAdListener adListener;
    private MediaView mediaView;
    private String adTitle;
    private String adDescription;
    private String iconURL;
    private String wideImageURL;
    private String ctaText;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getWideImageURL() {
        return wideImageURL;
    }

    public String getCTAText() {
        return ctaText;
    }
}
