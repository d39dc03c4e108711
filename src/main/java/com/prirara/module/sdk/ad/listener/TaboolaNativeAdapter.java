/*
 * Wraps a Taboola widget whose mediation events are reported to the package listener. The
 * constructor stores the widget and reports the request. onAdLoaded attaches the widget to a
 * shared TaboolaAdResponse and reports the elapsed time. Failures are sent with code 0 and without
 * the message. Clicks are forwarded, and open, close and leave-application events are ignored.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.prirara.module.sdk.platform.ads.data.TaboolaAdResponse;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.taboola.android.TaboolaWidget;
import com.taboola.android.listeners.MediationEventListener;

public class TaboolaNativeAdapter implements AdAdapter, MediationEventListener {

    private Context context;

    private TaboolaAdResponse response = new TaboolaAdResponse();

    private final AdConfig<BaseAd> config;
    private final SlotConfig source;
    private final long startTime;
    private TaboolaWidget widget;

    public TaboolaNativeAdapter(Context context, TaboolaWidget widget, AdConfig<BaseAd> config) {
        this.context = context;
        this.config = config;
        this.source = config.getSource();
        this.startTime = System.currentTimeMillis();
        this.widget = widget;

        if (config.getListener() != null) config.getListener().onAdRequested(context, config);
    }

    @Override
    public void onAdFailedToLoad(String message) {
        if (config.getListener() != null) {
            config.getListener().onAdLoadFailed(context, config, 0, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onAdLoaded() {
        response.responseTime = System.currentTimeMillis();
        response.key = source.getSelectedValue();
        // The loaded content lives in the widget itself, so the response only carries a reference
        // to it along with the key and response time.
        response.widget = this.widget;
        if (config.getListener() != null) {
            config.getListener().onAdLoaded(context, config, response, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onAdClicked() {
        if (config.getListener() != null) {
            // The click carries the same response object that onAdLoaded filled, or an unfilled
            // one if no load has happened yet.
            config.getListener().onAdClicked(context, config, response);
        }
    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdLeftApplication() {

    }
}
