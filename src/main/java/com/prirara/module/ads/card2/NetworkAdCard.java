/*
 * Base for ads whose content is a single view supplied by the SDK, such as banner, express and web
 * ads. Flash animation, click execution and the report and click listener hooks do nothing here.
 * bindData installs a listener on the ad data that turns each SDK click into handleClick on the
 * subclass's view.
 */
package com.prirara.module.ads.card2;

import android.view.View;

import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.Complain;
import com.prirara.module.sdk.AdListener;
import com.meldabex.adv.help.entity.AdvData;

/**
 * ad act to show network ad
 */

abstract class NetworkAdCard extends AbstractAdCard {

    @Override
    public void setItemData(Object data, Object config) {
        bindData((AdvData) data, (AdvCardConfig) config);
    }

    NetworkAdCard(View itemView, AdvData adData, AdvCardConfig config) {
        super(itemView, adData, config);
    }

    @Override
    public void startFlashAnimator() {

    }

    @Override
    public void executeClick() {
    }

    @Override
    public void addReportListener(Complain.ComplainListener listener) {

    }

    @Override
    public void addClickListener(View.OnClickListener listener) {

    }

    @Override
    public void bindData(AdvData adData, AdvCardConfig config) {
        super.bindData(adData, config);
        // Replaces any listener set by an earlier bind.
        adData.setAdListener(new ClickAdListener());
    }

    protected abstract View getNonImageView();

    private final class ClickAdListener extends AdListener {

        // getNonImageView: banner, webView, expressView 等广告的View
        @Override
        public void onAdClicked() {
            // The same view is passed as both the click view and the container, with reportOpenTc
            // true. The click is therefore reported unless the card's clicked flag is set.
            handleClick(getNonImageView(), getNonImageView(), true);
        }

        @Override
        public void onAdClosed() {
        }
    }

}
