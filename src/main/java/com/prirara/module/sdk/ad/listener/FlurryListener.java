package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.prirara.module.sdk.platform.ads.data.KeyedAdData;
import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * Adapts a Flurry native ad's callbacks; its ad is known by its key.
 */
public class FlurryListener extends BaseAdListener<KeyedAdData> implements FlurryAdNativeListener {

    public FlurryListener(Context context, AdConfig<BaseAd> config) {
        super(context, config);
    }

    @Override
    public void onFetched(FlurryAdNative nativeAd) {
        loaded(new KeyedAdData());
    }

    @Override
    public void onError(FlurryAdNative nativeAd, String errorType, int errorCode) {
        failed(errorCode);
    }

    @Override
    public void onClicked(FlurryAdNative nativeAd) {
        clicked();
    }
}
