package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.meldabex.adv.help.nativead.FbNativeAd;
import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * Adapts a Facebook native ads manager's callbacks.
 */
public class FacebookNativeListener extends BaseAdListener<FbNativeAd> implements NativeAdsManager.Listener {
    private final NativeAdsManager manager;

    public FacebookNativeListener(Context context, NativeAdsManager manager, AdConfig<BaseAd> config) {
        super(context, config);
        this.manager = manager;
    }

    @Override
    public void onAdsLoaded() {
        FbNativeAd loadedAd = new FbNativeAd();
        loadedAd.nativeAd = manager.nextNativeAd();
        loaded(loadedAd);
    }

    @Override
    public void onAdError(AdError error) {
        failed(error != null ? error.getErrorCode() : 0);
    }
}
