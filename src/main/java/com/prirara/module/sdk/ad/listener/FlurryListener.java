package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.prirara.module.sdk.platform.ads.data.KeyedAdData;
import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * Adapts a Flurry native ad's callbacks; its ad is known by its key.
 */
public class FlurryListener implements FlurryAdNativeListener, AdAdapter {
    private final Context context;
    private final AdConfig<BaseAd> config;
    private final long startTime;

    public FlurryListener(Context context, AdConfig<BaseAd> config) {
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

    private KeyedAdData ad;

    @Override
    public void onFetched(FlurryAdNative nativeAd) {
        ad = loaded(new KeyedAdData());
    }

    @Override
    public void onError(FlurryAdNative nativeAd, String errorType, int errorCode) {
        failed(errorCode);
    }

    @Override
    public void onClicked(FlurryAdNative nativeAd) {
        if (config.getListener() != null) config.getListener().onAdClicked(context, config, ad);
    }
}
