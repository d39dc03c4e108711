package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.intowow.sdk.DisplayAd;
import com.prirara.module.sdk.platform.ads.data.HybridAdData;
import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * Adapts an Intowow display ad's callbacks.
 */
public class DisplayAdHostListener extends BaseAdListener<HybridAdData> implements DisplayAd.AdListener {

    public DisplayAdHostListener(Context context, DisplayAd displayAd, AdConfig<BaseAd> config) {
        super(context, config);
    }

    @Override
    public void onLoaded(DisplayAd displayAd) {
        loaded(new HybridAdData());
    }

    @Override
    public void onError(DisplayAd displayAd, int errorCode) {
        failed(errorCode);
    }

    @Override
    public void onClicked(DisplayAd displayAd) {
        clicked();
    }
}
