package com.prirara.module.ads.card2;

import android.view.View;

import com.meldabex.adv.help.entity.AdvData;
import com.prirara.module.ads.keep.AdvCardConfig;

/**
 * Card of a full-screen network ad (interstitial or rewarded video): it has no view of its own; it
 * is active while its ad is loaded, and showing it shows the ad.
 */
public final class KitAdCard extends NetworkAdCard {
    public KitAdCard(View itemView, AdvData adData, AdvCardConfig config) {
        super(itemView, adData, config);
    }

    @Override
    protected View getNonImageView() {
        return cardLayout;
    }

    @Override
    public boolean isActiveAd() {
        return itemData != null && ((AdvData) itemData).getNativeAd() != null;
    }

    @Override
    public void showAd() {
        if (isActiveAd()) {
            ((AdvData) itemData).showAd();
        }
    }
}
