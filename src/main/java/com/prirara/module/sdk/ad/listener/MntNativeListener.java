package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.mnt.Ad;
import com.mnt.IAdListener;
import com.prirara.module.sdk.platform.ads.data.GenericAdData;
import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * Adapts an MNT native load's callbacks.
 */
public class MntNativeListener extends BaseAdListener<GenericAdData> implements IAdListener {

    public MntNativeListener(Context context, AdConfig<BaseAd> config) {
        super(context, config);
    }

    @Override
    public void onAdLoadFinish(Object ads) {
        loaded(new GenericAdData());
    }

    @Override
    public void onAdError(String error) {
        failed(0);
    }

    @Override
    public void onAdClicked(Ad clicked) {
        clicked();
    }
}
