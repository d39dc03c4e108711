package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.meldabex.adv.help.nativead.FbNativeAd;
import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * Adapts a Facebook native ads manager's callbacks.
 */
public class FacebookNativeListener implements NativeAdsManager.Listener, AdAdapter {
    private final Context context;
    private final AdConfig<BaseAd> config;
    private final long startTime;
    private final NativeAdsManager manager;

    public FacebookNativeListener(Context context, NativeAdsManager manager, AdConfig<BaseAd> config) {
        this.context = context;
        this.config = config;
        this.manager = manager;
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

    @Override
    public void onAdsLoaded() {
        FbNativeAd ad = new FbNativeAd();
        ad.nativeAd = manager.nextNativeAd();
        loaded(ad);
    }

    @Override
    public void onAdError(AdError error) {
        failed(error != null ? error.getErrorCode() : 0);
    }
}
