package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.intowow.sdk.DisplayAd;
import com.prirara.module.sdk.platform.ads.data.HybridAdData;
import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * Adapts an Intowow display ad's callbacks.
 */
public class DisplayAdHostListener implements DisplayAd.AdListener, AdAdapter {
    private final Context context;
    private final AdConfig<BaseAd> config;
    private final long startTime;
    private final DisplayAd displayAd;

    public DisplayAdHostListener(Context context, DisplayAd displayAd, AdConfig<BaseAd> config) {
        this.context = context;
        this.config = config;
        this.displayAd = displayAd;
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

    private HybridAdData ad;

    @Override
    public void onLoaded(DisplayAd displayAd) {
        ad = loaded(new HybridAdData());
    }

    @Override
    public void onError(DisplayAd displayAd, int errorCode) {
        failed(errorCode);
    }

    @Override
    public void onClicked(DisplayAd displayAd) {
        if (config.getListener() != null) config.getListener().onAdClicked(context, config, ad);
    }
}
