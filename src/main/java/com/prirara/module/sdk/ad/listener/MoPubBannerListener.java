package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.meldabex.adv.help.nativead.MoPubNativeAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * Adapts a MoPub banner's callbacks.
 */
public class MoPubBannerListener extends BaseAdListener<MoPubNativeAd> implements MoPubView.BannerAdListener {

    public MoPubBannerListener(Context context, AdConfig<BaseAd> config) {
        super(context, config);
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        MoPubNativeAd loadedAd = new MoPubNativeAd();
        loadedAd.moPubView = banner;
        loaded(loadedAd);
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        failed(errorCode != null ? errorCode.ordinal() : 0);
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        clicked();
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        opened();
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        closed();
    }
}
