package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.meldabex.adv.help.nativead.MoPubNativeAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * Adapts a MoPub banner's callbacks.
 */
public class MoPubBannerListener implements MoPubView.BannerAdListener, AdAdapter {
    private final Context context;
    private final AdConfig<BaseAd> config;
    private final long startTime;

    public MoPubBannerListener(Context context, AdConfig<BaseAd> config) {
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

    private MoPubNativeAd ad;

    @Override
    public void onBannerLoaded(MoPubView banner) {
        MoPubNativeAd loadedAd = new MoPubNativeAd();
        loadedAd.moPubView = banner;
        ad = loaded(loadedAd);
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        failed(errorCode != null ? errorCode.ordinal() : 0);
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        if (config.getListener() != null) config.getListener().onAdClicked(context, config, ad);
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        if (config.getListener() != null) config.getListener().onAdOpened(context, config, ad);
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        if (config.getListener() != null) config.getListener().onAdClosed(context, config, ad);
    }
}
