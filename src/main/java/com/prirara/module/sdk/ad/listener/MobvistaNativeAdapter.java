/*
 * Adapts a Mobvista native request to the package listener. The constructor reports the request
 * and starts the timer. A successful load copies the first campaign into a shared MobNativeAd,
 * together with the handler and a reusable MVMediaView, and reports it. Load errors and clicks are
 * forwarded, and frame events are ignored.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.meldabex.adv.help.nativead.MobNativeAd;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.nativex.view.MVMediaView;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.NativeListener;

import java.util.List;

public final class MobvistaNativeAdapter implements AdAdapter, NativeListener.NativeAdListener {

    private final MobNativeAd nativeAd = new MobNativeAd();

    private final Context context;
    private final MvNativeHandler handler;
    private final AdConfig<BaseAd> config;
    private final SlotConfig source;
    private final long startTime;

    /**
     * Created on the first load and reused afterwards, so later loads rebind the same view to the
     * new campaign.
     */
    private MVMediaView mediaView;

    public MobvistaNativeAdapter(Context context, MvNativeHandler handler, AdConfig<BaseAd> config) {
        this.context = context;
        this.handler = handler;
        this.config = config;
        this.source = config.getSource();
        this.startTime = System.currentTimeMillis();

        if (config.getListener() != null) config.getListener().onAdRequested(context, config);
    }

    @Override
    public void onAdLoaded(List<Campaign> campaignList, int i) {
        // Only the first campaign is used. When the list is null or empty, or its first entry is
        // null, neither a load nor a failure event is sent.
        if (campaignList != null && campaignList.size() > 0) {
            Campaign campaignEx = campaignList.get(0);

            if (campaignEx != null) {
                nativeAd.responseTime = System.currentTimeMillis();
                nativeAd.pkg = campaignEx.getPackageName();
                nativeAd.key = source.getSelectedValue();
                nativeAd.nativeAd = campaignEx;
                nativeAd.nativeHandle = handler;
                if (mediaView == null) mediaView = new MVMediaView(context);
                mediaView.setNativeAd(campaignEx);
                nativeAd.mediaView = mediaView;

                // Only the CampaignEx subtype exposes a click URL. For other Campaign types,
                // openUrl keeps its previous value.
                if (campaignEx instanceof CampaignEx) {
                    nativeAd.openUrl = ((CampaignEx) campaignEx).getClickURL();
                }

                nativeAd.title = campaignEx.getAppName();
                nativeAd.desc = campaignEx.getAppDesc();
                nativeAd.icon = campaignEx.getIconUrl();
                nativeAd.creatives = campaignEx.getImageUrl();
                nativeAd.rating = (float) campaignEx.getRating();

                if (config.getListener() != null)
                    config.getListener().onAdLoaded(context, config, nativeAd, System.currentTimeMillis() - startTime);
            }
        }
    }

    @Override
    public void onAdLoadError(String msg) {
        // The error message is dropped, and the failure is always reported with code 0.
        if (config.getListener() != null)
            config.getListener().onAdLoadFailed(context, config, 0, System.currentTimeMillis() - startTime);
    }

    @Override
    public void onAdFramesLoaded(List<Frame> list) {
        //do nothing
    }

    @Override
    public void onAdClick(Campaign campaignEx) {
        if (config.getListener() != null)
            config.getListener().onAdClicked(context, config, nativeAd);
    }
}
