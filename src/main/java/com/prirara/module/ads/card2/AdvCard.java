package com.prirara.module.ads.card2;

import android.view.View;
import android.view.ViewGroup;

import com.Pinkamena;
import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.sdk.AdListener;
import com.meldabex.adv.help.entity.AdvData;

public final class AdvCard extends BaseAdvCard {

    @Override
    public void setItemData(Object data, Object config) {
        bindData((AdvData) data, (AdvCardConfig) config);
    }

    @Override
    public void showAd() {
        Pinkamena.DianePie();
    }

    /**
     * The layout is inflated into cardLayout before initViews so that its view lookups can
     * find the children.
     */
    public AdvCard(View itemView, AdvData data, AdvCardConfig config, int layoutId) {
        super(itemView, data, config);
        View.inflate(context, layoutId, cardLayout);
        initViews();
    }

    /** Shows the ad network's own view in the card's image area. */
    public void setMediaView(View mediaView) {
        if (mediaView != null && imageContainer != null) {
            imageContainer.removeAllViews();
            imageContainer.addView(mediaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void bindData(AdvData data, AdvCardConfig config) {
        super.bindData(data, config);
        // Replaced on every bind after the base binding, so native ad clicks go through
        // handleClick with the current data.
        data.setAdListener(new ClickAdListener());
    }

    private final class ClickAdListener extends AdListener {
        @Override
        public void onAdClicked() {
            handleClick((View) ((AdvData) data).getNativeAd(), cardLayout, true);
        }
    }
}
