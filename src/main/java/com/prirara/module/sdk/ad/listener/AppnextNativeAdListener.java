/*
 * Extends the Appnext NativeAdListener to report native ad events to the listener held by an
 * AdConfig. On load it builds a MediaView and attaches it to the native ad. It then copies the
 * title, description, icon, wide image and call-to-action text into an AppnextAdData and reports
 * that object as loaded with the time since construction. Clicks reuse the same object, and errors
 * are reported as load failures.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.appnext.core.AppnextError;
import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.prirara.module.sdk.platform.ads.data.AppnextAdData;

public class AppnextNativeAdListener extends NativeAdListener implements AdAdapter {
    private final long startTime;
    private final SlotConfig keyProvider;
    private final AdConfig<BaseAd> listener;
    private Context context;
    private AppnextAdData adData = new AppnextAdData();

    public AppnextNativeAdListener(Context context, AdConfig<BaseAd> listener) {
        this.context = context;
        this.listener = listener;
        keyProvider = listener.getSource();
        startTime = System.currentTimeMillis();
        if (listener.getListener() != null) {
            listener.getListener().onAdRequested(context, listener);
        }
    }

    @Override
    public void onAdLoaded(NativeAd nativeAd) {
        // When the SDK passes a null ad nothing is reported, neither load nor failure.
        if (nativeAd != null && adData != null) {
            adData.responseTime = System.currentTimeMillis();
            adData.key = keyProvider.getSelectedValue();
            // The MediaView is bound to the ad before the load is reported, and it is kept in
            // adData for the consumer.
            MediaView mediaView = new MediaView(context);
            nativeAd.setMediaView(mediaView);
            adData.mediaView = mediaView;

            adData.nativeAd = nativeAd;
            adData.title = nativeAd.getAdTitle();
            adData.desc = nativeAd.getAdDescription();
            adData.icon = nativeAd.getIconURL();
            adData.creatives = nativeAd.getWideImageURL();
            adData.btnName = nativeAd.getCTAText();

            if (listener.getListener() != null) {
                listener.getListener().onAdLoaded(context, listener, adData, System.currentTimeMillis() - startTime);
            }
        }
    }

    @Override
    public void onAdClicked(NativeAd ad) {
        // Each override calls the base method first and then forwards to the app listener.
        super.onAdClicked(ad);
        if (listener.getListener() != null) {
            listener.getListener().onAdClicked(context, listener, adData);
        }
    }

    @Override
    public void onError(NativeAd ad, AppnextError error) {
        super.onError(ad, error);
        if (listener.getListener() != null) {
            listener.getListener().onAdLoadFailed(context, listener, 0, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void adImpression(NativeAd ad) {
        // Impressions go only to the base class; the app listener hears nothing about them.
        super.adImpression(ad);
    }
}
