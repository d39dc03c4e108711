package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.prirara.module.sdk.platform.ads.data.ExtAdData;
import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * Adapts a Fyber (Inneractive) full-screen video spot's callbacks.
 */
public class InneractiveListener implements InneractiveAdSpot.RequestListener, InneractiveFullscreenAdEventsListener, VideoContentListener, AdAdapter {
    private final Context context;
    private final AdConfig<BaseAd> config;
    private final long startTime;

    public InneractiveListener(Context context, AdConfig<BaseAd> config) {
        this.context = context;
        this.config = config;
        this.startTime = System.currentTimeMillis();
        if (config.getListener() != null) config.getListener().onAdRequested(context, config);
    }

    private <A extends BaseAd> A loaded(A ad) {
        ad.responseTime = System.currentTimeMillis();
        ad.key = config.getSource().getSelectedValue();
        if (config.getListener() != null) {
            config.getListener().onAdLoaded(context, config, ad, System.currentTimeMillis() - startTime);
        }
        return ad;
    }

    private void failed(int code) {
        if (config.getListener() != null) {
            config.getListener().onAdLoadFailed(context, config, code, System.currentTimeMillis() - startTime);
        }
    }

    private ExtAdData ad;

    @Override
    public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
        ad = loaded(new ExtAdData());
    }

    @Override
    public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, String errorCode) {
        failed(0);
    }

    @Override
    public void onAdImpression(InneractiveAdSpot adSpot) {
        if (config.getListener() != null) config.getListener().onAdOpened(context, config, ad);
    }

    @Override
    public void onAdClicked(InneractiveAdSpot adSpot) {
        if (config.getListener() != null) config.getListener().onAdClicked(context, config, ad);
    }

    @Override
    public void onAdDismissed(InneractiveAdSpot adSpot) {
        if (config.getListener() != null) config.getListener().onAdClosed(context, config, ad);
    }

    @Override
    public void onCompleted() {
        if (config.getListener() != null) config.getListener().onAdCompleted(ad, "COMPLETED", 0);
    }
}
