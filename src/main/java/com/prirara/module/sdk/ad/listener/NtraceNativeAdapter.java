/*
 * Adapts an Ntrace native ad to the package listener. The constructor reports the request and
 * starts the timer. onLoaded copies title, content, icon and image URLs into a shared
 * NtraceAdResponse and reports it. Failures go out with code 0, and clicks are forwarded with the
 * same response object.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.prirara.module.sdk.platform.ads.data.NtraceAdResponse;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.ntracecloud.multi.enter.PAdEventListener;
import com.ntracecloud.multi.enter.PNativeAd;

public final class NtraceNativeAdapter implements AdAdapter, PAdEventListener {

    private final NtraceAdResponse response = new NtraceAdResponse();

    private final Context context;
    private final AdConfig<BaseAd> config;
    private final SlotConfig source;
    private final long startTime;

    public NtraceNativeAdapter(Context context, AdConfig<BaseAd> config) {
        this.context = context;
        this.config = config;
        this.source = config.getSource();
        this.startTime = System.currentTimeMillis();

        if (config.getListener() != null) config.getListener().onAdRequested(context, config);
    }

    @Override
    public void onLoaded(PNativeAd ad) {
        // A null ad sends no event at all, neither a load nor a failure.
        if (ad != null) {
            response.responseTime = System.currentTimeMillis();
            response.key = source.getSelectedValue();
            response.nativeAd = ad;
            response.title = ad.getTitle();
            response.desc = ad.getContent();
            response.icon = ad.getIconUrl();
            // creatives comes from the SDK's getImgUrlH image URL.
            response.creatives = ad.getImgUrlH();

            if (config.getListener() != null)
                config.getListener().onAdLoaded(context, config, response, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onFailed(PNativeAd ad) {
        if (config.getListener() != null)
            config.getListener().onAdLoadFailed(context, config, 0, System.currentTimeMillis() - startTime);
    }

    @Override
    public void onClicked(PNativeAd ad) {
        // A click that arrives before any load passes a response with only its default field
        // values.
        if (config.getListener() != null)
            config.getListener().onAdClicked(context, config, response);
    }
}
