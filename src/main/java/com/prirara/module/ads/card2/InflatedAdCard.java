/*
 * Shows an ad built from a given layout that is inflated straight into the card layout. After
 * binding, a tap anywhere on the card goes to this card's own click handler.
 */
package com.prirara.module.ads.card2;

import android.view.View;

import com.Pinkamena;
import com.prirara.module.ads.keep.AdvCardConfig;
import com.meldabex.adv.help.entity.AdvData;

/**
 * ad act to show inflated ad
 */

public final class InflatedAdCard extends BaseAdvCard {

    @Override
    public void setItemData(Object data, Object config) {
        bindData((AdvData) data, (AdvCardConfig) config);
    }

    @Override
    public void showAd() {
        Pinkamena.DianePie();
    }

    public InflatedAdCard(View itemView, AdvData adData, AdvCardConfig config, int layoutId) {
        super(itemView, adData, config);

        // inflate card layout into card view
        View.inflate(context, layoutId, cardLayout);
        // Runs after inflation so that the inflated views can be found.
        initViews();
    }

    @Override
    public void bindData(AdvData adData, AdvCardConfig config) {
        super.bindData(adData, config);
        // Passing this means the card is a View.OnClickListener, which it inherits from
        // BaseAdvCard.
        cardLayout.setOnClickListener(this);
    }
}
