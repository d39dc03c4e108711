// Stand-in for the AdTiming SDK: only the members this app calls; no network ad is requested or shown.
package com.adtiming.ad.interstitialAd;

public interface InterstitialAdListener {
    void onADReady();

    void onADFail(String error);

    void onADClick();

    void onADClose();
}
