/*
 * Adapts AdTiming native ad callbacks into the app listener's request, load, failure and click
 * events. Loading takes two steps. onADReady copies the ad's text, icon, rating and first image
 * into a NativeAdData and asks the loader to show the ad. Only onADShow, once the SDK hands back
 * the NativeAdView, reports the ad as loaded, so the elapsed time sent covers both the load and
 * the show.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.adtiming.ad.nativead.NativeAdListener;
import com.adtiming.ad.nativead.NativeAdLoader;
import com.adtiming.ad.nativead.NativeAdView;
import com.adtiming.bean.AdInfo;
import com.adtiming.bean.Img;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.prirara.module.sdk.platform.ads.data.NativeAdData;

import java.util.List;

public class AdTimingNativeAdListener implements NativeAdListener, AdAdapter {
    private final long startTime;
    private final SlotConfig keyProvider;
    private final AdConfig<BaseAd> listener;
    private NativeAdData adData;
    private Context context;
    private NativeAdLoader nativeAdLoader;

    public AdTimingNativeAdListener(Context context, NativeAdLoader nativeAdLoader, AdConfig<BaseAd> listener) {
        this.context = context;
        this.listener = listener;
        keyProvider = listener.getSource();
        this.nativeAdLoader = nativeAdLoader;
        startTime = System.currentTimeMillis();
        if (listener.getListener() != null) {
            listener.getListener().onAdRequested(context, listener);
        }
        adData = new NativeAdData(context, listener);
    }

    @Override
    public void onADReady(AdInfo adInfo) {
        // A null AdInfo makes this a no-op: nothing is shown and neither load nor failure is
        // reported.
        if (adInfo != null && adData != null) {
            adData.responseTime = System.currentTimeMillis();
            adData.key = keyProvider.getSelectedValue();
            adData.title = adInfo.getTitle();
            adData.desc = adInfo.getDesc();
            adData.btnName = adInfo.getCallToActionText();
            adData.icon = adInfo.getIconUrl();
            adData.rating = (float) adInfo.getStarRating();
            List<Img> imgs = adInfo.getImgs();
            // Only the first image's URL is kept; a null or empty list leaves creatives unset.
            if (imgs != null && imgs.size() > 0) {
                adData.creatives = imgs.get(0).getUrl();
            }
            nativeAdLoader.show(context, keyProvider.getSelectedValue());
        }
    }

    @Override
    public void onADFail(String err) {
        if (listener.getListener() != null) {
            // Failures here report code -1, and the error text is dropped.
            listener.getListener().onAdLoadFailed(context, listener, -1, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onADShow(NativeAdView adView, AdInfo adInfo) {
        // adData still holds the fields onADReady copied, so the loaded report carries them
        // together with this view.
        adData.nativeAdView = adView;
        if (listener.getListener() != null) {
            listener.getListener().onAdLoaded(context, listener, adData, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onADClick(AdInfo adInfo) {
        if (listener.getListener() != null) {
            listener.getListener().onAdClicked(context, listener, adData);
        }
    }
}
