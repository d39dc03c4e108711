/*
 * Wraps whichever Google Mobile Ads object was loaded (native ad, banner, interstitial, native
 * express view or rewarded video) plus an optional media view, and maps BaseNativeAd onto it.
 * getNativeAd tries native, interstitial, native express, banner, then rewarded. getAdView tries
 * the media view, native express, banner, then the base view. registerView is not overridden, so
 * only the base class handles registration.
 */
package com.meldabex.adv.help.nativead;

import android.view.View;

import com.Pinkamena;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.prirara.module.sdk.ad.BaseNativeAd;

/**
 * Google Native Ad
 */
public class GpNativeAd extends BaseNativeAd {

    public NativeAd nativeAd;
    public AdView adView;
    public InterstitialAd interstitialAd;
    public NativeExpressAdView nativeExpressAdView;
    public RewardedVideoAd rewardedVideoAd;
    public MediaView mediaView;

    @Override
    public void unregisterView(View adView) {
        // Destroys these two objects but keeps the references, so the getters can still return
        // them until destroyAd nulls them.
        if (nativeExpressAdView != null) {
            nativeExpressAdView.destroy();
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
        super.unregisterView(adView);
    }

    @Override
    public Object getNativeAd() {
        return nativeAd != null ? nativeAd :
            (interstitialAd != null ? interstitialAd :
                (nativeExpressAdView != null ? nativeExpressAdView :
                    (adView != null ? adView :
                        (rewardedVideoAd != null ? rewardedVideoAd :
                            null))));
    }

    @Override
    public View getAdView() {
        return mediaView != null ? mediaView :
            (nativeExpressAdView != null ? nativeExpressAdView :
                (adView != null ? adView :
                    super.getAdView()));
    }

    @Override
    public boolean isNativeAd() {
        return nativeAd != null;
    }

    @Override
    public void showAd(int mid) {
        if (this.interstitialAd != null) {
            InterstitialAd interstitialAd = this.interstitialAd;
            Pinkamena.DianePie();
        }
        if (this.rewardedVideoAd != null) {
            RewardedVideoAd rewardedVideoAd = this.rewardedVideoAd;
            Pinkamena.DianePie();
        }
        Pinkamena.DianePie();
    }

    @Override
    public void destroyAd(int mid) {
        // These three have no destroy call here and are only dropped; the remaining objects are
        // destroyed before being nulled.
        nativeAd = null;
        mediaView = null;
        interstitialAd = null;
        if (nativeExpressAdView != null) {
            nativeExpressAdView.destroy();
            nativeExpressAdView = null;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        super.destroyAd(mid);
    }

    @Override
    public boolean isBannerAd() {
        // Counts as a banner when either view type is held, even if a native ad is also set.
        return adView != null || nativeExpressAdView != null || super.isBannerAd();
    }
}
