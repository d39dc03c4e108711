/*
 * Holds at most one ad whose click happened while the screen was locked, so that the click can be
 * reported later. Cards call bindAd with the ad and its views. A later reportShow forwards the
 * stored click to AdViewBinder.onAdClicked and then clears the binding, so each bound click is
 * sent once.
 */
package com.prirara.module.ads.card;

import android.content.Context;
import android.view.View;

import com.prirara.module.ads.AdsLogTags;
import com.meldabex.adv.help.entity.AdvData;

import magic.widget.ads.AdWidgetHelper;

public class AdShowReporter implements AdsLogTags {
    /**
     * 广告数据
     */
    private AdvData adData;
    /**
     * 广告的view
     */
    private View adView;
    /**
     * 点击区域的View
     */
    private View containerView;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static final AdShowReporter instance = new AdShowReporter();
    }

    private AdShowReporter() {
    }

    public static AdShowReporter getInstance() {
        return Holder.instance;
    }

    /**
     * 上报之前绑定的广告的点击，并清除绑定
     */
    public void reportShow(Context context) {
        // With nothing bound, there is nothing to report. A second call after a report also
        // returns here, because clearAd has dropped the ad.
        if (context == null || adData == null) {
            return;
        }

        // For ads matching isNativeAdSid, the container is first updated through AdWidgetHelper
        // with false, and only then is the click forwarded.
        if (AdViewBinder.isNativeAdSid(adData)) {
            AdWidgetHelper.getInstance().updateAdView(containerView, false);
        }
        AdViewBinder.onAdClicked(context, adData, adView, containerView);
        // Unregisters the ad tree and drops all three references, so the singleton does not keep
        // the views.
        clearAd();
    }

    /**
     * 当非实时广告点击广告，但是用户并没有解锁，绑定广告，记录是否点击上报展示。
     */
    public void bindAd(AdvData data, View adView, View containerView) {
        // A new binding replaces any earlier, unreported one without reporting it.
        this.adData = data;
        this.adView = adView;
        this.containerView = containerView;
    }

    private void clearAd() {
        AdViewBinder.unregisterAdTree(adView, adData);
        this.adData = null;
        this.adView = null;
        this.containerView = null;
    }
}
