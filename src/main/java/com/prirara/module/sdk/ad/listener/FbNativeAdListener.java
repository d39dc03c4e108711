/*
 * Relays Facebook AdView events to the app listener carried by an AdConfig. The AdView passed in
 * at construction is placed into an FbNativeAd when the ad loads. That object is reported as
 * loaded with the milliseconds since construction and then reused for the click and impression
 * reports.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.meldabex.adv.help.nativead.FbNativeAd;

public class FbNativeAdListener implements AdListener, AdAdapter {
    private final long startTime;
    private final SlotConfig keyProvider;
    private final Context context;
    private final AdConfig<BaseAd> listener;
    private FbNativeAd nativeAd = new FbNativeAd();
    private AdView adView;

    public FbNativeAdListener(Context context, AdView adView, AdConfig<BaseAd> listener) {
        this.context = context;
        this.adView = adView;
        this.listener = listener;
        keyProvider = listener.getSource();
        startTime = System.currentTimeMillis();
        if (listener.getListener() != null) {
            listener.getListener().onAdRequested(context, listener);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        nativeAd.responseTime = System.currentTimeMillis();
        nativeAd.key = keyProvider.getSelectedValue();
        // The stored view is the one given to the constructor, not anything taken from the ad
        // argument.
        nativeAd.adView = adView;
        if (listener.getListener() != null) {
            listener.getListener().onAdLoaded(context, listener, nativeAd, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        if (listener.getListener() != null) {
            // The SDK's error code is forwarded unchanged.
            listener.getListener().onAdLoadFailed(context, listener, error.getErrorCode(), System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (listener.getListener() != null) {
            listener.getListener().onAdClicked(context, listener, nativeAd);
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // The impression callback is what the listener receives as opened; no other method here
        // reports opened.
        if (listener.getListener() != null) {
            listener.getListener().onAdOpened(context, listener, nativeAd);
        }
    }
}
