/*
 * Shows a Google native app-install ad. The constructor inflates the layout into the
 * NativeAppInstallAdView and initialises views; initViews also creates a MediaView and places it
 * in the image container. bindData hides the plain image view and registers the icon, media,
 * headline, body and call-to-action views. It then attaches the native ad and binds click
 * listeners. destroyAd destroys the ad view before the base cleanup runs.
 */
package com.prirara.module.ads.card2;

import android.view.View;
import android.widget.FrameLayout;

import com.Pinkamena;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.prirara.module.ads.R;
import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.utils.ViewHelper;
import com.meldabex.adv.help.entity.AdvData;

import magic.widget.ads.render.AdRenderable;

/**
 * ad act to show install ad
 */

public final class InstallAdCard extends BaseAdvCard implements AdRenderable {
    private NativeAppInstallAdView installAdView;
    private MediaView mediaView;

    @Override
    public void setItemData(Object data, Object config) {
        bindData((AdvData) data, (AdvCardConfig) config);
    }

    @Override
    public void showAd() {
        Pinkamena.DianePie();
    }

    public InstallAdCard(View itemView, AdvData adData, AdvCardConfig config, int layoutId) {
        super(itemView, adData, config);
        installAdView = (NativeAppInstallAdView) ViewHelper.findView(itemView, R.id.ads_card_layout_install);
        // inflate card layout into card container view
        View.inflate(context, layoutId, installAdView);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        if (title != null) {
            title.setSelected(true);
        }

        // A new MediaView is created on each initViews call. It is attached only when an image
        // container exists, but bindData registers it either way.
        mediaView = new MediaView(rootView.getContext());
        if (imageContainer != null) {
            FrameLayout container = imageContainer;
            MediaView media = mediaView;
            container.addView(media);
        }
    }

    @Override
    public void bindData(AdvData adData, AdvCardConfig config) {
        super.bindData(adData, config);

        // When the native ad is null, no views are registered, but click listeners are still bound
        // below.
        NativeAppInstallAd nativeAd = (NativeAppInstallAd) adData.getNativeAd();

        if (nativeAd != null && installAdView != null) {
            if (icon != null) {
                installAdView.setIconView(icon);
            }

            if (imageView != null) {
                // Set to GONE so the image takes no space and the media view stands in for it.
                imageView.setVisibility(View.GONE);
            }

            if (mediaView != null) {
                installAdView.setMediaView(mediaView);
            }

            if (title != null) {
                installAdView.setHeadlineView(title);
            }

            if (desc != null) {
                installAdView.setBodyView(desc);
            }

            if (button != null) {
                installAdView.setCallToActionView(button);
            }
            // set last, after populating views
            installAdView.setNativeAd(nativeAd);
        }
        bindClickListeners();
    }

    @Override
    public void destroyAd() {
        if (installAdView != null) {
            installAdView.destroy();
            // Nulled so that repeated destroyAd calls and later binds skip the view.
            installAdView = null;
        }
        super.destroyAd();
    }

}
