/*
 * Turns the plain method calls made by HtmlAdLoader into the app listener's request, loaded,
 * failed, opened and clicked events. The constructor records the start time and reports the
 * request. onWebViewLoaded fills a WebAdData with the WebView, the response time and the slot's
 * selected value and reports it loaded. The opened and clicked reports reuse that object.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;
import android.webkit.WebView;

import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.prirara.module.sdk.platform.ads.data.WebAdData;

public class WebViewAdListener implements AdAdapter {
    private final long startTime;
    private final SlotConfig keyProvider;
    private final AdConfig<BaseAd> listener;
    private Context context;
    private WebAdData adData = new WebAdData();

    public WebViewAdListener(Context context, AdConfig<BaseAd> listener) {
        this.context = context;
        this.listener = listener;
        keyProvider = listener.getSource();
        startTime = System.currentTimeMillis();
        if (listener.getListener() != null) {
            listener.getListener().onAdRequested(context, listener);
        }
    }

    public void onWebViewLoaded(WebView webView) {
        adData.responseTime = System.currentTimeMillis();
        adData.key = keyProvider.getSelectedValue();
        adData.webView = webView;
        if (listener.getListener() != null) {
            listener.getListener().onAdLoaded(context, listener, adData, System.currentTimeMillis() - startTime);
        }
    }

    public void onWebError(int errorCode, String description) {
        // The error code and description are dropped, and failures are always reported with code
        // 0.
        if (listener.getListener() != null) {
            listener.getListener().onAdLoadFailed(context, listener, 0, System.currentTimeMillis() - startTime);
        }
    }

    public void onOpened() {
        // HtmlAdLoader calls onWebViewLoaded before any page event, so adData already holds the
        // WebView when this method and onClicked run.
        if (listener.getListener() != null) {
            listener.getListener().onAdOpened(context, listener, adData);
        }
    }

    public void onClicked() {
        if (listener.getListener() != null) {
            listener.getListener().onAdClicked(context, listener, adData);
        }
    }
}
