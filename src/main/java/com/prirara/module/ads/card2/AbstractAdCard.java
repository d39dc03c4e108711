/*
 * Base card for ads shown in a list; it shares background styling, click handling and the
 * visibility watcher. bindData stores the ad on the card layout's tag, binds the watcher so that
 * display is reported once the card is seen, and applies the background from the config.
 * Subclasses call handleClick when the ad is clicked. It notifies listeners and either reports the
 * click now or, for non-real-time ads on a locked screen, parks it in AdShowReporter. destroyAd
 * unbinds the watcher and releases the ad.
 */
package com.prirara.module.ads.card2;

import android.view.View;

import com.prirara.module.ads.R;
import com.prirara.module.ads.card.AdShowReporter;
import com.prirara.module.ads.card.AdVisibilityWatcher;
import com.prirara.module.ads.card.AdViewBinder;
import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.IContract;
import com.prirara.module.ads.utils.AdGuard;
import com.prirara.module.ads.utils.ViewHelper;
import com.prirara.module.kit.tools.SystemKit;
import com.prirara.module.sdk.AdListener;
import com.meldabex.adv.help.entity.AdvData;

import magic.widget.fillet.FilletFrameLayout;

/**
 * advertisement base card
 */

abstract class AbstractAdCard extends AdViewHolder implements IContract.IAdvView {

    /**
     * Flag read by handleClick: while it is true, no click listener, ad listener or immediate
     * click report fires.
     */
    boolean clicked = false;
    private AdVisibilityWatcher viewTreeWatcher;
    protected AdListener adListener;
    FilletFrameLayout cardLayout;
    View.OnClickListener clickListener;

    @Override
    public void setItemData(Object data, Object config) {
        bindData((AdvData) data, (AdvCardConfig) config);
    }

    AbstractAdCard(View itemView, AdvData adData, AdvCardConfig config) {
        super(itemView, adData, config);
        cardLayout = (FilletFrameLayout) ViewHelper.findView(itemView, R.id.ads_card_layout);
        // The watcher observes the root view, so visibility is judged for the whole item.
        viewTreeWatcher = new AdVisibilityWatcher(rootView);
    }

    public void bindData(AdvData adData, AdvCardConfig config) {
        super.setItemData(adData, config);
        // The ad and the watcher are stored as tags on the card layout, so other code can reach
        // them from the view.
        cardLayout.setTag(R.id.tag_ads, adData);

        // view tree watcher
        viewTreeWatcher.bindAd(adData);
        cardLayout.setTag(R.id.tag_view_tree, viewTreeWatcher);

        setItemBackground(config.beginColor, config.endColor, 0.0F);
    }

    @Override
    public void showAd() {
    }

    @Override
    public void addAdListener(AdListener adListener) {
        // Also handed to the watcher, so onAdDisplayed reaches the same listener.
        this.adListener = adListener;
        viewTreeWatcher.setAdListener(adListener);
    }

    @Override
    public void setItemBackground(int beginColor, int endColor, float radius) {
        if (cardLayout != null) {
            // Google ads depend on the card style. Style 4 draws with begin color 0 and radius 0,
            // style 5 with begin color 0 and the given radius, and other styles use both colors.
            // Banner ads get a transparent background with no fill.
            if (AdViewBinder.isGoogleAd((AdvData) itemData)) {
                // google广告按卡片样式填充背景
                if (((AdvCardConfig) itemConfig).cardStyle == AdvCardConfig.CARD_STYLE_4) {
                    cardLayout.setFilletBackground(0, endColor, 0, true);
                } else if (((AdvCardConfig) itemConfig).cardStyle == AdvCardConfig.CARD_STYLE_5) {
                    cardLayout.setFilletBackground(0, endColor, radius, true);
                } else {
                    cardLayout.setFilletBackground(beginColor, endColor, radius, true);
                }
            } else if (((AdvData) itemData).isBannerAd()) {
                cardLayout.setFilletBackground(0, 0, radius, false);
            } else {
                cardLayout.setFilletBackground(beginColor, endColor, radius, needFillBackground());
            }
        }
    }

    /**
     * Fill is needed only for non-Google ads that have a config whose imageStyle is not 2. For
     * example, imageStyle 2 gives false and imageStyle 1 gives true.
     */
    private boolean needFillBackground() {
        if (itemConfig != null && !AdViewBinder.isGoogleAd((AdvData) itemData)) {
            return 2 != ((AdvCardConfig) itemConfig).imageStyle;
        }
        return false;
    }

    void handleClick(View clickView, View containerView, boolean reportOpenTc) {
        // Ignored when no ad is bound, or when AdGuard.isFastClick reports the click as too quick.
        if (itemData == null || AdGuard.isFastClick()) {
            return;
        }
        boolean needClick = reportOpenTc && !clicked;

        // click
        if (needClick && clickListener != null) {
            clickListener.onClick(clickView);
        }

        if (needClick && adListener != null) {
            adListener.onAdClicked();
        }

        // 锁屏时先绑定广告，解锁后再上报
        if (AdViewBinder.isNotRealTimeAd((AdvData) itemData) && SystemKit.isKeyguardLocked(context)) {
            AdShowReporter.getInstance().bindAd((AdvData) itemData, cardLayout, containerView);
        } else if (needClick) {
            AdViewBinder.onAdClicked(context, (AdvData) itemData, cardLayout, containerView);
        }
    }

    @Override
    public boolean isActiveAd() {
        return false;
    }

    @Override
    public void destroyAd() {
        if (viewTreeWatcher != null) {
            viewTreeWatcher.unbind();
            viewTreeWatcher.setAdListener(null);
        }

        // The view is unregistered before the ad is destroyed, and failures from the ad SDK are
        // swallowed so that destroyAd does not throw from here.
        try {
            ((AdvData) itemData).unregisterView(cardLayout);
            ((AdvData) itemData).destroyAd();
        } catch (Throwable ignored) {
        }
    }
}
