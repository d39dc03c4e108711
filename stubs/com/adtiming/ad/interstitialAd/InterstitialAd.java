// Stand-in for the AdTiming SDK: only the members this app calls; no network ad is requested or shown.
package com.adtiming.ad.interstitialAd;

public class InterstitialAd {
    private InterstitialAdListener listener;

    public InterstitialAd(String placementId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }
}
