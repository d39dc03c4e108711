/*
 * Puts a banner ad's own view into the card. When the config asks for a scaled banner, the view
 * goes inside a banner container. After layout, that container is scaled up to fill the card's
 * width, and the card's height is enlarged by the same factor. Otherwise the view replaces the
 * card layout's children. getNonImageView exposes the banner view, so NetworkAdCard's click
 * handling reports against it.
 */
package com.prirara.module.ads.card2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.Pinkamena;
import com.prirara.module.ads.R;
import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.utils.ViewHelper;
import com.meldabex.adv.help.entity.AdvData;

public final class BannerAdCard extends NetworkAdCard {

    private FrameLayout bannerContainer;
    private View contentView;
    /**
     * Set once the card height has been enlarged, so later binds do not enlarge it again.
     */
    private boolean scaled;

    @Override
    public void setItemData(Object data, Object config) {
        bindData((AdvData) data, (AdvCardConfig) config);
    }

    @Override
    public void showAd() {
        Pinkamena.DianePie();
    }

    public BannerAdCard(View itemView, AdvData adData, AdvCardConfig config) {
        super(itemView, adData, config);
        bannerContainer = (FrameLayout) ViewHelper.findView(itemView, R.id.banner_container);
    }

    @Override
    public void bindData(AdvData adData, AdvCardConfig config) {
        super.bindData(adData, config);

        // The view comes through ViewHelper.detachFromParent; a null result leaves the card
        // unchanged.
        contentView = ViewHelper.detachFromParent(adData.getAdView());
        if (contentView != null) {
            if (bannerContainer != null && config.isScaleBanner) {
                // Posted so that the widths are read after the view has been added below and laid
                // out; before layout both widths would be 0.
                cardLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        int parentWidth = cardLayout.getWidth();
                        int childWidth = contentView.getWidth();

                        // Scales up only. For example, a card 1080 px wide and a banner 720 px
                        // wide give scale 1.5, and a 200 px tall card becomes 300 px. A banner
                        // that is as wide as the card or wider, or whose width is still 0, is left
                        // alone.
                        if (childWidth > 0 && parentWidth > childWidth) {
                            float scale = (float) parentWidth / childWidth;
                            bannerContainer.setScaleX(scale);
                            bannerContainer.setScaleY(scale);

                            if (!scaled) {
                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardLayout.getLayoutParams();
                                int height = (int) (scale * cardLayout.getHeight());
                                params.height = height;
                                cardLayout.setLayoutParams(params);
                                scaled = true;
                            }
                        }
                    }
                });
                bannerContainer.removeAllViews();
                bannerContainer.addView(contentView);
            } else {
                cardLayout.removeAllViews();
                cardLayout.addView(contentView);
            }
        }
    }

    @Override
    protected View getNonImageView() {
        return contentView;
    }
}
