/*
 * Shows a Google native express ad by placing its ready-made view in the card. bindData takes the
 * view from the ad data, clears any earlier parent and makes the view the card layout's only
 * child. getNonImageView returns it, so clicks are reported against it.
 */
package com.prirara.module.ads.card2;

import android.view.View;
import android.view.ViewGroup;

import com.Pinkamena;
import com.google.android.gms.ads.NativeExpressAdView;
import com.prirara.module.ads.keep.AdvCardConfig;
import com.meldabex.adv.help.entity.AdvData;

/**
 * ad act to show express ad
 */

public final class ExpressAdCard extends NetworkAdCard {
    private NativeExpressAdView expressAdView;

    @Override
    public void setItemData(Object data, Object config) {
        bindData((AdvData) data, (AdvCardConfig) config);
    }

    @Override
    public void showAd() {
        Pinkamena.DianePie();
    }

    public ExpressAdCard(View itemView, AdvData adData, AdvCardConfig advCardConfig) {
        super(itemView, adData, advCardConfig);
    }

    @Override
    public void bindData(AdvData adData, AdvCardConfig config) {
        super.bindData(adData, config);

        expressAdView = (NativeExpressAdView) adData.getNativeAd();

        // remove original view, if there have one.
        ViewGroup viewGroup = (ViewGroup) expressAdView.getParent();
        if (viewGroup != null) {
            // Clears every child of the old parent, not only this view, so the view can be added
            // below.
            viewGroup.removeAllViews();
        }

        // add native express ad view to card
        cardLayout.removeAllViews();
        // The express view becomes the card layout's sole child.
        cardLayout.addView(expressAdView);
    }

    @Override
    protected View getNonImageView() {
        return expressAdView;
    }
}
