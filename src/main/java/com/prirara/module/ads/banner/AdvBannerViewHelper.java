package com.prirara.module.ads.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meldabex.adv.help.entity.AdvData;
import com.meldabex.adv.help.nativead.MoPubNativeAd;
import com.mopub.mobileads.MoPubView;
import com.prirara.module.ads.utils.ViewHelper;

import java.util.List;

/**
 * Puts a loaded banner view where the screen wants it, and keeps MoPub banners so they can be
 * released with their group.
 */
public class AdvBannerViewHelper {
    private final Context context;

    public AdvBannerViewHelper(Context context) {
        this.context = context;
    }

    public void addContainer(AdvData advData, AdvData backupData, View view, AdvBannerListener listener,
                             List<MoPubNativeAd> nativeAds, ViewGroup container) {
        if (view == null) {
            return;
        }
        if (view instanceof MoPubView && nativeAds != null) {
            MoPubNativeAd nativeAd = new MoPubNativeAd();
            nativeAd.moPubView = (MoPubView) view;
            nativeAds.add(nativeAd);
            if (advData != null) {
                advData.setNativeAd(nativeAd);
            }
        }
        if (container != null) {
            container.removeAllViews();
            container.addView(ViewHelper.detachFromParent(view));
            if (listener != null) {
                listener.bannerOriginalView(advData, view);
            }
        } else if (listener != null) {
            listener.updateView(advData, view);
        }
        if (listener != null) {
            listener.bannerSuccess(view);
        }
    }
}
