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
public class InneractiveListener extends BaseAdListener<ExtAdData> implements InneractiveAdSpot.RequestListener, InneractiveFullscreenAdEventsListener, VideoContentListener {

    public InneractiveListener(Context context, AdConfig<BaseAd> config) {
        super(context, config);
    }

    @Override
    public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
        loaded(new ExtAdData());
    }

    @Override
    public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, String errorCode) {
        failed(0);
    }

    @Override
    public void onAdImpression(InneractiveAdSpot adSpot) {
        opened();
    }

    @Override
    public void onAdClicked(InneractiveAdSpot adSpot) {
        clicked();
    }

    @Override
    public void onAdDismissed(InneractiveAdSpot adSpot) {
        closed();
    }

    @Override
    public void onCompleted() {
        if (config.getListener() != null) config.getListener().onAdCompleted(ad, "COMPLETED", 0);
    }
}
