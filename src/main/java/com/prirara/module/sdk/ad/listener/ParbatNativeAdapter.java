/*
 * Adapts a Parbat native ad to the package listener. The constructor reports the request and
 * starts the timer. A successful ad view load copies title, description, icon, image and rating
 * into a shared ParbatNativeAd and reports it. Fail, click and close events are forwarded, and the
 * remaining SDK callbacks do nothing.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.meldabex.adv.help.nativead.ParbatNativeAd;
import com.parbat.ads.core.CTAdEventListener;
import com.parbat.ads.core.CTAdvanceNative;
import com.parbat.ads.core.CTNative;
import com.parbat.ads.vo.AdsNativeVO;

public final class ParbatNativeAdapter implements AdAdapter, CTAdEventListener {
    private Context context;

    private ParbatNativeAd nativeAd = new ParbatNativeAd();

    private final AdConfig<BaseAd> config;
    private final SlotConfig source;
    private final long startTime;

    public ParbatNativeAdapter(Context context, AdConfig<BaseAd> config) {
        this.context = context;
        this.config = config;
        this.source = config.getSource();
        this.startTime = System.currentTimeMillis();

        if (config.getListener() != null) config.getListener().onAdRequested(context, config);
    }

    @Override
    public void onAdviewGotAdSucceed(CTNative ctNative) {
        // A null ctNative sends no event. A non-null one is cast to CTAdvanceNative, and that cast
        // throws if the SDK passes a different CTNative subtype.
        if (ctNative != null) {
            CTAdvanceNative cTAdvanceNative = (CTAdvanceNative) ctNative;

            nativeAd.responseTime = System.currentTimeMillis();
            nativeAd.key = source.getSelectedValue();
            nativeAd.nativeAd = cTAdvanceNative;
            nativeAd.title = cTAdvanceNative.getTitle();
            nativeAd.desc = cTAdvanceNative.getDesc();
            nativeAd.icon = cTAdvanceNative.getIconUrl();
            nativeAd.creatives = cTAdvanceNative.getImageUrl();
            // The rate string is parsed as a float. If it is null or not numeric, the exception is
            // ignored, so rating keeps its previous value: the default for a new object, or the
            // value left by an earlier load.
            try {
                nativeAd.rating = Float.parseFloat(cTAdvanceNative.getRate());
            } catch (Exception ignored) {
            }

            if (config.getListener() != null) {
                config.getListener().onAdLoaded(context, config, nativeAd, System.currentTimeMillis() - startTime);
            }
        }
    }

    @Override
    public void onAdsVoGotAdSucceed(AdsNativeVO adsNativeVO) {
        //do nothing
    }

    @Override
    public void onInterstitialLoadSucceed(CTNative ctNative) {
        //do nothing
    }

    @Override
    public void onAdviewGotAdFail(CTNative ctNative) {
        if (config.getListener() != null) {
            // The failure code is always 0, because the SDK callback carries no error code here.
            config.getListener().onAdLoadFailed(context, config, 0, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onAdviewIntoLandpage(CTNative ctNative) {
        //do nothing
    }

    @Override
    public void onStartLandingPageFail(CTNative ctNative) {
        //do nothing
    }

    @Override
    public void onAdviewDismissedLandpage(CTNative ctNative) {
        //do nothing
    }

    @Override
    public void onAdviewClicked(CTNative ctNative) {
        if (config.getListener() != null)
            config.getListener().onAdClicked(context, config, nativeAd);
    }

    @Override
    public void onAdviewClosed(CTNative ctNative) {
        // Closing the ad view is passed on as onAdClosed, with the same shared nativeAd used for
        // clicks.
        if (config.getListener() != null)
            config.getListener().onAdClosed(context, config, nativeAd);
    }

    @Override
    public void onAdviewDestroyed(CTNative ctNative) {
        //do nothing
    }
}
