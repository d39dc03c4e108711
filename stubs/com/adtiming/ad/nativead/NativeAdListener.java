// Stand-in for the AdTiming SDK: only the members this app calls; no network ad is requested or shown.
package com.adtiming.ad.nativead;

import com.adtiming.bean.AdInfo;

public interface NativeAdListener {
    void onADReady(AdInfo adInfo);

    void onADFail(String error);

    void onADShow(NativeAdView adView, AdInfo adInfo);

    void onADClick(AdInfo adInfo);
}
