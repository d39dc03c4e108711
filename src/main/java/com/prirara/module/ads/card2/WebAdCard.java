/*
 * Shows an ad whose native ad is a WebView. bindData moves that WebView into the card layout and
 * loads the ad's key as a URL. getNonImageView returns the WebView for click reporting; it stays
 * null when the ad is not a WebView.
 */
package com.prirara.module.ads.card2;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.Pinkamena;
import com.prirara.module.ads.keep.AdvCardConfig;
import com.meldabex.adv.help.entity.AdvData;

public class WebAdCard extends NetworkAdCard {
    private WebView webView;

    @Override
    public void setItemData(Object data, Object config) {
        bindData((AdvData) data, (AdvCardConfig) config);
    }

    @Override
    public void showAd() {
        Pinkamena.DianePie();
    }

    public WebAdCard(View itemView, AdvData adData, AdvCardConfig config) {
        super(itemView, adData, config);
    }

    @Override
    public void bindData(AdvData adData, AdvCardConfig config) {
        super.bindData(adData, config);

        // Ads that are not a WebView leave the card as the base bind left it.
        if (adData.getNativeAd() == null || !(adData.getNativeAd() instanceof WebView)) {
            return;
        }
        webView = (WebView) adData.getNativeAd();

        ViewGroup viewGroup = (ViewGroup) webView.getParent();
        // Clears the old parent entirely so that the WebView can be added to the card.
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }

        // add web view
        cardLayout.removeAllViews();
        cardLayout.addView(webView);
        webView.loadUrl(adData.key);
        // Transparent so that the card's own background shows through.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected View getNonImageView() {
        return webView;
    }
}
