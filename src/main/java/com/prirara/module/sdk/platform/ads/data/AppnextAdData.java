package com.prirara.module.sdk.platform.ads.data;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.prirara.module.sdk.ad.BaseNativeAd;

/**
 * An Appnext native ad or interstitial.
 */
public class AppnextAdData extends BaseNativeAd {
    public Interstitial interstitial;
    public MediaView mediaView;
    public NativeAd nativeAd;
}
