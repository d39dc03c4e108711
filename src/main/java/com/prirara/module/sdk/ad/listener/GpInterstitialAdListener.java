/*
 * Extends the Google Mobile Ads AdListener to report one InterstitialAd's life to the app listener
 * held by an AdConfig. The constructor records the start time and reports the request. onAdLoaded
 * puts the interstitial, the response time and the slot's selected value into a GpNativeAd and
 * reports it loaded with the elapsed milliseconds. Opened and closed map directly, and leaving the
 * application is what the listener gets as a click.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.meldabex.adv.help.nativead.GpNativeAd;

public final class GpInterstitialAdListener extends AdListener implements AdAdapter {
    private final long startTime;
    private final SlotConfig keyProvider;
    private final Context context;
    private final AdConfig<BaseAd> listener;
    private GpNativeAd nativeAd = new GpNativeAd();
    private InterstitialAd interstitialAd;

    public GpInterstitialAdListener(Context context, InterstitialAd interstitialAd, AdConfig<BaseAd> listener) {
        this.context = context;
        this.interstitialAd = interstitialAd;
        this.listener = listener;
        keyProvider = listener.getSource();
        startTime = System.currentTimeMillis();
        if (listener.getListener() != null) {
            listener.getListener().onAdRequested(context, listener);
        }
    }

    @Override
    public void onAdLoaded() {
        nativeAd.responseTime = System.currentTimeMillis();
        nativeAd.key = keyProvider.getSelectedValue();
        nativeAd.interstitialAd = interstitialAd;
        if (listener.getListener() != null) {
            listener.getListener().onAdLoaded(context, listener, nativeAd, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onAdFailedToLoad(int error) {
        if (listener.getListener() != null) {
            // The int failure code from the SDK goes through unchanged.
            listener.getListener().onAdLoadFailed(context, listener, error, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onAdOpened() {
        if (listener.getListener() != null) {
            listener.getListener().onAdOpened(context, listener, nativeAd);
        }
    }

    @Override
    public void onAdLeftApplication() {
        // Leaving the application is the only event this class reports as a click.
        if (listener.getListener() != null) {
            listener.getListener().onAdClicked(context, listener, nativeAd);
        }
    }

    @Override
    public void onAdClosed() {
        if (listener.getListener() != null) {
            // Closing is reported with the same GpNativeAd used for the load.
            listener.getListener().onAdClosed(context, listener, nativeAd);
        }
    }
}
