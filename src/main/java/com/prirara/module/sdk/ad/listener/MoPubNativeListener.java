package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.meldabex.adv.help.nativead.MoPubNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * Adapts a MoPub native request's callbacks.
 */
public class MoPubNativeListener implements MoPubNative.MoPubNativeNetworkListener, AdAdapter {
    private final Context context;
    private final AdConfig<BaseAd> config;
    private final long startTime;

    public MoPubNativeListener(Context context, AdConfig<BaseAd> config) {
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

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        MoPubNativeAd ad = new MoPubNativeAd();
        ad.nativeAd = nativeAd;
        loaded(ad);
    }

    @Override
    public void onNativeFail(String errorCode) {
        failed(0);
    }
}
