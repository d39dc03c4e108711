package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * What the network listeners below share: the request is reported when the listener is made,
 * then the load or failure with its time, and the loaded ad's click, open and close.
 */
public abstract class BaseAdListener<A extends BaseAd> implements AdAdapter {
    protected final Context context;
    protected final AdConfig<BaseAd> config;
    private final long startTime;
    protected A ad;

    protected BaseAdListener(Context context, AdConfig<BaseAd> config) {
        this.context = context;
        this.config = config;
        this.startTime = System.currentTimeMillis();
        if (config.getListener() != null) config.getListener().onAdRequested(context, config);
    }

    protected void loaded(A loadedAd) {
        ad = loadedAd;
        ad.responseTime = System.currentTimeMillis();
        ad.key = config.getSource().getSelectedValue();
        if (config.getListener() != null) {
            config.getListener().onAdLoaded(context, config, ad, System.currentTimeMillis() - startTime);
        }
    }

    protected void failed(int code) {
        if (config.getListener() != null) {
            config.getListener().onAdLoadFailed(context, config, code, System.currentTimeMillis() - startTime);
        }
    }

    protected void clicked() {
        if (config.getListener() != null) config.getListener().onAdClicked(context, config, ad);
    }

    protected void opened() {
        if (config.getListener() != null) config.getListener().onAdOpened(context, config, ad);
    }

    protected void closed() {
        if (config.getListener() != null) config.getListener().onAdClosed(context, config, ad);
    }
}
