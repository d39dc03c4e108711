package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.meldabex.adv.help.nativead.MoPubNativeAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * Adapts a MoPub interstitial's callbacks.
 */
public class MoPubInterstitialListener extends BaseAdListener<MoPubNativeAd> implements MoPubInterstitial.InterstitialAdListener {

    public MoPubInterstitialListener(Context context, AdConfig<BaseAd> config) {
        super(context, config);
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        MoPubNativeAd loadedAd = new MoPubNativeAd();
        loadedAd.interstitialAd = interstitial;
        loaded(loadedAd);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        failed(errorCode != null ? errorCode.ordinal() : 0);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        opened();
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        clicked();
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        closed();
    }
}
