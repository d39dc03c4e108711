/*
 * Bridges an AdMob banner AdView to the package's listener. Creating the adapter reports the
 * request and starts the timer. AdMob's load, failure, open and close callbacks then become
 * onAdLoaded, onAdLoadFailed, onAdClicked and onAdClosed. A single GpNativeAd instance is filled
 * on load and passed with every later event.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.meldabex.adv.help.nativead.GpNativeAd;

public final class AdmobBannerAdapter extends AdListener implements AdAdapter {

    private AdView adView;

    private final Context context;
    private final AdConfig<BaseAd> config;
    private final SlotConfig source;
    /**
     * Set when the adapter is built, so the elapsed time reported to the listener counts from
     * construction, not from when the request was sent.
     */
    private final long startTime;

    private GpNativeAd adData = new GpNativeAd();

    public AdmobBannerAdapter(Context context, AdView adView, AdConfig<BaseAd> config) {
        this.context = context;
        this.adView = adView;
        this.config = config;
        this.source = config.getSource();
        this.startTime = System.currentTimeMillis();

        // Fires right away, so onAdRequested always comes before any load or failure event from
        // this adapter.
        if (config.getListener() != null) config.getListener().onAdRequested(context, config);
    }

    @Override
    public void onAdLoaded() {
        adData.responseTime = System.currentTimeMillis();
        adData.key = source.getSelectedValue();
        adData.adView = adView;

        if (config.getListener() != null) {
            // The last argument is the load time in milliseconds. For example, an adapter built at
            // 1000 that loads at 1350 reports 350.
            config.getListener().onAdLoaded(context, config, adData, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onAdFailedToLoad(int i) {
        if (config.getListener() != null) {
            // The AdMob error code is passed through unchanged as the failure code.
            config.getListener().onAdLoadFailed(context, config, i, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdOpened() {
        // An opened banner is reported as a click. It carries adData, which holds no view until
        // onAdLoaded has run.
        if (config.getListener() != null) config.getListener().onAdClicked(context, config, adData);
    }

    @Override
    public void onAdClosed() {
        if (config.getListener() != null) config.getListener().onAdClosed(context, config, adData);
    }
}
