// Stand-in for the Facebook Audience Network SDK: only the members this app calls; no network ad is requested or shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
