/*
 * Bridges AdTiming interstitial callbacks to the app listener held by an AdConfig. The constructor
 * stamps the request start and reports the request. onADReady fills one NativeAdData with the
 * response time, the slot's selected value and the interstitial, then reports it as loaded with
 * the elapsed milliseconds. Failure, click and close events are forwarded with that same data
 * object, and each forward is skipped when the config has no listener.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.adtiming.ad.interstitialAd.InterstitialAd;
import com.adtiming.ad.interstitialAd.InterstitialAdListener;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.prirara.module.sdk.platform.ads.data.NativeAdData;

public class AdTimingInterstitialAdListener implements InterstitialAdListener, AdAdapter {
    /**
     * Set once at construction, and each load or failure report sends now minus this value. A
     * request built at 1000 ms and ready at 1450 ms reports 450.
     */
    private final long startTime;
    private final SlotConfig keyProvider;
    private final Context context;
    private final AdConfig<BaseAd> listener;
    private NativeAdData adData;
    private final InterstitialAd interstitialAd;

    public AdTimingInterstitialAdListener(Context context, InterstitialAd interstitialAd, AdConfig<BaseAd> listener) {
        this.context = context;
        this.interstitialAd = interstitialAd;
        this.listener = listener;
        keyProvider = listener.getSource();
        startTime = System.currentTimeMillis();
        if (listener.getListener() != null) {
            listener.getListener().onAdRequested(context, listener);
        }
        adData = new NativeAdData(context, listener);
    }

    @Override
    public void onADReady() {
        adData.responseTime = System.currentTimeMillis();
        adData.key = keyProvider.getSelectedValue();
        adData.interstitialAd = interstitialAd;
        if (listener.getListener() != null) {
            listener.getListener().onAdLoaded(context, listener, adData, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onADFail(String err) {
        if (listener.getListener() != null) {
            // The error text is not forwarded; the reported code is always 0.
            listener.getListener().onAdLoadFailed(context, listener, 0, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onADClick() {
        if (listener.getListener() != null) {
            listener.getListener().onAdClicked(context, listener, adData);
        }
    }

    @Override
    public void onADClose() {
        if (listener.getListener() != null) {
            listener.getListener().onAdClosed(context, listener, adData);
        }
    }
}
