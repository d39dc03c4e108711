package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.mnt.Ad;
import com.mnt.IAdListener;
import com.prirara.module.sdk.platform.ads.data.GenericAdData;
import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * Adapts an MNT native load's callbacks.
 */
public class MntNativeListener implements IAdListener, AdAdapter {
    private final Context context;
    private final AdConfig<BaseAd> config;
    private final long startTime;

    public MntNativeListener(Context context, AdConfig<BaseAd> config) {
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

    private GenericAdData ad;

    @Override
    public void onAdLoadFinish(Object ads) {
        ad = loaded(new GenericAdData());
    }

    @Override
    public void onAdError(String error) {
        failed(0);
    }

    @Override
    public void onAdClicked(Ad clicked) {
        if (config.getListener() != null) config.getListener().onAdClicked(context, config, ad);
    }
}
