package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.mobpower.nativeads.api.NativeAdListener;
import com.mobpower.nativeads.api.NativeAds;
import com.prirara.module.sdk.platform.ads.data.ClickAdData;

import java.util.List;
import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * Adapts a MobPower native ads load's callbacks.
 */
public class MobPowerListener implements NativeAdListener, AdAdapter {
    private final Context context;
    private final AdConfig<BaseAd> config;
    private final long startTime;
    private final NativeAds nativeAds;

    public MobPowerListener(Context context, NativeAds nativeAds, AdConfig<BaseAd> config) {
        this.context = context;
        this.config = config;
        this.nativeAds = nativeAds;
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

    private ClickAdData ad;

    @Override
    public void onAdLoaded(List<Object> ads) {
        ad = loaded(new ClickAdData());
    }

    @Override
    public void onLoadError(String error) {
        failed(0);
    }

    @Override
    public void onAdClicked(Object clicked) {
        if (config.getListener() != null) config.getListener().onAdClicked(context, config, ad);
    }
}
