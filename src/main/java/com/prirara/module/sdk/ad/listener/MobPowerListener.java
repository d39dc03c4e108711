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
public class MobPowerListener extends BaseAdListener<ClickAdData> implements NativeAdListener {

    public MobPowerListener(Context context, NativeAds nativeAds, AdConfig<BaseAd> config) {
        super(context, config);
    }

    @Override
    public void onAdLoaded(List<Object> ads) {
        loaded(new ClickAdData());
    }

    @Override
    public void onLoadError(String error) {
        failed(0);
    }

    @Override
    public void onAdClicked(Object clicked) {
        clicked();
    }
}
