/*
 * Wraps a MoPub native ad (a NativeAd plus its StaticNativeAd), a banner MoPubView or an
 * interstitial. The StaticNativeAd records the impression in registerView and receives clicks in
 * handleClick. isNativeAd depends on baseNativeAd, while getNativeAd returns only the banner or
 * the interstitial. Ads are cached for four hours, and destroyAd stops autorefresh and destroys
 * each object before the base teardown runs.
 */
package com.meldabex.adv.help.nativead;

import android.view.View;

import com.Pinkamena;
import com.prirara.module.sdk.ad.BaseNativeAd;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;

import java.util.List;

/**
 * MoPub Native Ad
 */
public class MoPubNativeAd extends BaseNativeAd {

    // 标识当前页面是否被后台关闭，初始化为false
    private static boolean isScreenClosed = false;

    public NativeAd nativeAd = null;

    public StaticNativeAd baseNativeAd = null;

    public MoPubView moPubView;
    public MoPubInterstitial interstitialAd;

    @Override
    public void registerView(View adView, List<View> views) {
        if (baseNativeAd != null) {
            // The impression is recorded when the view is registered, before the base class
            // registration.
            baseNativeAd.recordImpression(adView);
        }
        super.registerView(adView, views);
    }

    @Override
    public void unregisterView(View adView) {
        // Autorefresh is turned off before destroy. The reference stays until destroyAd, which
        // repeats both calls and then nulls it.
        if (moPubView != null) {
            moPubView.setAutorefreshEnabled(false);
            moPubView.destroy();
        }
        super.unregisterView(adView);
    }

    @Override
    public Object getNativeAd() {
        return moPubView != null ? moPubView : (interstitialAd != null ? interstitialAd : null);
    }

    @Override
    public View getAdView() {
        return moPubView != null ? moPubView : super.getAdView();
    }

    /**
     * The flag is static, so every instance reads and writes the same value.
     */
    public static boolean isScreenClosed() {
        return isScreenClosed;
    }

    public static void setIsScreenClosed(boolean closed) {
        isScreenClosed = closed;
    }

    @Override
    public boolean isNativeAd() {
        return baseNativeAd != null;
    }

    @Override
    public long getCacheTime() {
        // 4 × 60 × 60 × 1000 = 14,400,000 ms, which is four hours.
        return 4 * 60 * 60 * 1000;
    }

    @Override
    public void showAd(int mid) {
        if (this.interstitialAd != null) {
            MoPubInterstitial interstitialAd = this.interstitialAd;
            Pinkamena.DianePieNull();
        }
        Pinkamena.DianePie();
    }

    @Override
    public void destroyAd(int mid) {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        baseNativeAd = null;
        if (moPubView != null) {
            moPubView.setAutorefreshEnabled(false);
            moPubView.destroy();
            moPubView = null;
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.destroyAd(mid);
    }

    @Override
    public void handleClick(View v) {
        // The click goes to the native ad first and then to the base class.
        if (baseNativeAd != null) {
            baseNativeAd.handleClick(v);
        }
        super.handleClick(v);
    }

    @Override
    public boolean isBannerAd() {
        return moPubView != null || super.isBannerAd();
    }
}
