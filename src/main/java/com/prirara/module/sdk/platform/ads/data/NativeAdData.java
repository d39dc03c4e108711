package com.prirara.module.sdk.platform.ads.data;

import android.content.Context;

import com.adtiming.ad.interstitialAd.InterstitialAd;
import com.adtiming.ad.nativead.NativeAdView;
import com.prirara.module.sdk.ad.BaseNativeAd;
import com.prirara.module.sdk.ad.listener.AdConfig;
import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * An AdTiming native ad or interstitial.
 */
public class NativeAdData extends BaseNativeAd {
    public NativeAdView nativeAdView;
    public InterstitialAd interstitialAd;

    public NativeAdData() {
    }

    public NativeAdData(Context context, AdConfig<BaseAd> config) {
    }
}
