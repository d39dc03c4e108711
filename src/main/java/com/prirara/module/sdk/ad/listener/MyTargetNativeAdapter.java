/*
 * Adapts a myTarget native ad to the package listener through a shared VkNativeAd. The constructor
 * reports the request. The SDK callbacks cast the facade to NativeAd and hand off to the handle
 * methods. Loads and first clicks are acted on only when they come from the NativeAd instance
 * given to the constructor. Failures always report code 0.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.meldabex.adv.help.nativead.VkNativeAd;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;

public final class MyTargetNativeAdapter implements AdAdapter, NativeAd.NativeAdListener {

    private final NativeAd nativeAd;
    private final VkNativeAd vkAd = new VkNativeAd();

    private final Context context;
    private final AdConfig<BaseAd> config;
    private final SlotConfig source;
    private final long startTime;

    public MyTargetNativeAdapter(Context context, NativeAd nativeAd, AdConfig<BaseAd> config) {
        this.context = context;
        this.nativeAd = nativeAd;
        this.config = config;
        this.source = config.getSource();
        this.startTime = System.currentTimeMillis();

        if (config.getListener() != null) config.getListener().onAdRequested(context, config);
    }

    @Override
    public void onLoad(com.my.target.core.facades.b ad) {
        handleLoad((NativeAd) ad);
    }

    @Override
    public void onNoAd(String message, com.my.target.core.facades.b ad) {
        handleNoAd(message, (NativeAd) ad);
    }

    @Override
    public void onClick(com.my.target.core.facades.b ad) {
        handleClick((NativeAd) ad);
    }

    public void handleLoad(NativeAd nativeAd) {
        // Compares by reference, so load events for any other NativeAd instance are ignored and
        // produce no callback.
        if (this.nativeAd == nativeAd) {
            vkAd.responseTime = System.currentTimeMillis();
            vkAd.key = source.getSelectedValue();
            vkAd.nativeAd = nativeAd;
            vkAd.openUrl = getOpenUrl(nativeAd);

            // This cast assumes the banner is a NativePromoBanner. A null banner still sends
            // onAdLoaded, with the text and image fields left unset.
            NativePromoBanner banner = (NativePromoBanner) nativeAd.getBanner();
            if (banner != null) {
                vkAd.title = banner.getTitle();
                vkAd.desc = banner.getDescription();
                vkAd.btnName = banner.getCtaText();
                if (banner.getIcon() != null) vkAd.icon = banner.getIcon().getUrl();
                if (banner.getImage() != null) vkAd.creatives = banner.getImage().getUrl();
                // The rating is copied only when the advertising label is exactly "store".
                // TextUtils.equals treats a null label as not equal.
                if (TextUtils.equals(banner.getAdvertisingLabel(), "store")) {
                    vkAd.rating = banner.getRating();
                }
            }
            if (config.getListener() != null) {
                config.getListener().onAdLoaded(context, config, vkAd, System.currentTimeMillis() - startTime);
            }
        }
    }

    public void handleNoAd(String message, NativeAd ad) {
        if (config.getListener() != null) {
            config.getListener().onAdLoadFailed(context, config, 0, System.currentTimeMillis() - startTime);
        }
    }

    public void handleClick(NativeAd nativeAd) {
        // Clicks from another NativeAd instance skip this guard and reach the listener every time.
        // For the adapter's own ad, only the first click does.
        if (this.nativeAd == nativeAd && vkAd != null) {
            // ад клик отбстреливаем только одит раз
            if (vkAd.isAdClicked) {
                return;
            }
            vkAd.isAdClicked = true;
            reset();
        }

        if (config.getListener() != null) {
            config.getListener().onAdClicked(context, config, vkAd);
        }
    }

    private void reset() {

    }

    /**
     * Casts the banner to an SDK model class and reads its URL through that class's method. Any
     * cast failure, null or exception returns "".
     */
    private static String getOpenUrl(NativeAd nativeAd) {
        String url = "";

        try {
            com.my.target.core.models.banners.f nativeBanner = (com.my.target.core.models.banners.f) nativeAd.getBanner();
            url = nativeBanner.e();
        } catch (Throwable ignored) {
        }

        return url;
    }
}
