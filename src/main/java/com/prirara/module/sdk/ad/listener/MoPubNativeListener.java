package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.meldabex.adv.help.nativead.MoPubNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * Adapts a MoPub native request's callbacks.
 */
public class MoPubNativeListener extends BaseAdListener<MoPubNativeAd> implements MoPubNative.MoPubNativeNetworkListener {

    public MoPubNativeListener(Context context, AdConfig<BaseAd> config) {
        super(context, config);
    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        MoPubNativeAd loadedAd = new MoPubNativeAd();
        loadedAd.nativeAd = nativeAd;
        loaded(loadedAd);
    }

    @Override
    public void onNativeFail(String errorCode) {
        failed(0);
    }
}
