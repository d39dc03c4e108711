package com.prirara.module.sdk.platform.ads.data;

import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.prirara.module.sdk.ad.BaseNativeAd;

/**
 * An AppLovin interstitial.
 */
public class AppLovinAdData extends BaseNativeAd {
    public AppLovinInterstitialAdDialog dialog;
    public AppLovinAd ad;
}
