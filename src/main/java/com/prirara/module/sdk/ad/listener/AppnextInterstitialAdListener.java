/*
 * Relays Appnext interstitial callbacks to the app listener through one object that implements
 * each separate callback interface. The constructor notes the start time and reports the request.
 * When the ad loads, the interstitial and the slot's selected value go into a shared
 * AppnextAdData. That object is then passed with every loaded, opened, clicked and closed report,
 * and the load report carries the milliseconds since construction.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.prirara.module.sdk.platform.ads.data.AppnextAdData;

public class AppnextInterstitialAdListener implements OnAdClicked, OnAdClosed, OnAdError, OnAdLoaded, OnAdOpened, AdAdapter {
    private final long startTime;
    private final SlotConfig keyProvider;
    private final AdConfig<BaseAd> listener;
    private Context context;
    private final Interstitial interstitial;
    private AppnextAdData adData = new AppnextAdData();

    public AppnextInterstitialAdListener(Context context, Interstitial interstitial, AdConfig<BaseAd> listener) {
        this.context = context;
        this.interstitial = interstitial;
        this.listener = listener;
        keyProvider = listener.getSource();
        startTime = System.currentTimeMillis();
        if (listener.getListener() != null) {
            listener.getListener().onAdRequested(context, listener);
        }
    }

    @Override
    public void adLoaded(String s) {
        adData.responseTime = System.currentTimeMillis();
        adData.key = keyProvider.getSelectedValue();
        adData.interstitial = interstitial;
        if (listener.getListener() != null) {
            listener.getListener().onAdLoaded(context, listener, adData, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void adError(String s) {
        if (listener.getListener() != null) {
            listener.getListener().onAdLoadFailed(context, listener, 0, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void adClicked() {
        if (listener.getListener() != null) {
            listener.getListener().onAdClicked(context, listener, adData);
        }
    }

    @Override
    public void adOpened() {
        if (listener.getListener() != null) {
            listener.getListener().onAdOpened(context, listener, adData);
        }
    }

    /**
     * This handler is named onAdClosed to match the OnAdClosed interface, and it reports the close
     * with the shared data.
     */
    @Override
    public void onAdClosed() {
        if (listener.getListener() != null) {
            listener.getListener().onAdClosed(context, listener, adData);
        }
    }
}
