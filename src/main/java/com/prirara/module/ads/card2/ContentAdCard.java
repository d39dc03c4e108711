/*
 * Shows a Google native content ad. The constructor inflates the given card layout into the
 * NativeContentAdView and then initialises views, so the inherited view fields refer to the
 * inflated children. bindData registers those views as the ad's logo, image, headline, body and
 * call-to-action views, attaches the native ad and binds click listeners. destroyAd destroys the
 * ad view before the base cleanup runs.
 */
package com.prirara.module.ads.card2;

import android.view.View;

import com.Pinkamena;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.prirara.module.ads.R;
import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.utils.ViewHelper;
import com.meldabex.adv.help.entity.AdvData;

import magic.widget.ads.render.AdRenderable;

/**
 * ad act to show content ad
 */

public final class ContentAdCard extends BaseAdvCard implements AdRenderable {
    private NativeContentAdView contentAdView;

    @Override
    public void setItemData(Object data, Object config) {
        bindData((AdvData) data, (AdvCardConfig) config);
    }

    @Override
    public void showAd() {
        Pinkamena.DianePie();
    }

    public ContentAdCard(View itemView, AdvData adData, AdvCardConfig config, int layoutId) {
        super(itemView, adData, config);
        contentAdView = (NativeContentAdView) ViewHelper.findView(itemView, R.id.ads_card_layout_content);
        // inflate card layout into card container view
        View.inflate(context, layoutId, contentAdView);
        // Must follow the inflate; otherwise the views it looks up would not exist yet.
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();

        // 使标题支持跑马灯
        if (title != null) {
            // A TextView scrolls its marquee only while it is selected.
            title.setSelected(true);
        }
    }

    @Override
    public void bindData(AdvData adData, AdvCardConfig config) {
        super.bindData(adData, config);

        // When the native ad is null, no views are registered, but click listeners are still bound
        // below.
        NativeContentAd nativeAd = (NativeContentAd) adData.getNativeAd();

        if (nativeAd != null && contentAdView != null) {
            if (icon != null) {
                // The icon serves as the logo view.
                contentAdView.setLogoView(icon);
            }

            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                // The image is always made visible, but it is registered as the ad's image view
                // only when gpClick is GP_CLICK_0.
                if (config.gpClick == AdvCardConfig.GP_CLICK_0) {
                    contentAdView.setImageView(imageView);
                }
            }

            if (title != null) {
                contentAdView.setHeadlineView(title);
            }

            if (desc != null) {
                contentAdView.setBodyView(desc);
            }

            if (button != null) {
                contentAdView.setCallToActionView(button);
            }
            // set last, after populating views
            contentAdView.setNativeAd(nativeAd);
        }
        bindClickListeners();
    }

    @Override
    public void destroyAd() {
        if (contentAdView != null) {
            contentAdView.destroy();
            // Nulled so that a second destroyAd, or a later bindData, skips the view.
            contentAdView = null;
        }
        super.destroyAd();
    }

}
