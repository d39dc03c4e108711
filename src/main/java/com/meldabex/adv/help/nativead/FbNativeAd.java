/*
 * Wraps a Facebook Audience Network ad, which may be a native ad, a banner AdView or an
 * interstitial, plus an optional MediaView, and maps the BaseNativeAd contract onto whichever is
 * set. getNativeAd tries native, then banner, then interstitial. getAdView tries the media view,
 * then the banner, then the base class view. destroyAd destroys and nulls each SDK object before
 * the base teardown runs.
 */
package com.meldabex.adv.help.nativead;

import android.view.View;

import com.Pinkamena;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.prirara.module.sdk.ad.BaseNativeAd;

import java.util.List;

/**
 * FaceBook Native Ad
 */
public class FbNativeAd extends BaseNativeAd {

    public NativeAd nativeAd = null;
    public AdView adView;
    public InterstitialAd interstitialAd = null;
    public MediaView mediaView;

    @Override
    public void registerView(View adView, List<View> views) {
        // With a view list only those views are registered for interaction; without one the whole
        // ad view is registered.
        if (nativeAd != null) {
            if (views != null) {
                nativeAd.registerViewForInteraction(adView, views);
            } else {
                nativeAd.registerViewForInteraction(adView);
            }
        }
        super.registerView(adView, views);
    }

    @Override
    public void unregisterView(View adView) {
        // Errors from the SDK are swallowed so the base class unregister still runs.
        try {
            if (nativeAd != null) {
                nativeAd.unregisterView();
            }
        } catch (Throwable e) {
        }
        super.unregisterView(adView);
    }

    @Override
    public Object getNativeAd() {
        return nativeAd != null ? nativeAd : (adView != null ? adView : (interstitialAd != null ? interstitialAd : null));
    }

    @Override
    public View getAdView() {
        return mediaView != null ? mediaView : (adView != null ? adView : super.getAdView());
    }

    @Override
    public boolean isNativeAd() {
        return nativeAd != null;
    }

    @Override
    public long getCacheTime() {
        // 6 × 60 × 60 × 1000 = 21,600,000 ms, which is six hours.
        return 6 * 60 * 60 * 1000;
    }

    @Override
    public void showAd(int mid) {
        try {
            if (this.interstitialAd != null) {
                InterstitialAd interstitialAd = this.interstitialAd;
                Pinkamena.DianePieNull();
            }
        } catch (Throwable e) {
        }
        Pinkamena.DianePie();
    }

    @Override
    public void destroyAd(int mid) {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        // The media view is only dropped; it gets no destroy call of its own.
        mediaView = null;
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.destroyAd(mid);
    }

    @Override
    public boolean isBannerAd() {
        return adView != null || super.isBannerAd();
    }
}
