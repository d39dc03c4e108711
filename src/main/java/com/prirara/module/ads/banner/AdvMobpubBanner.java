/*
 * Binds one banner placement, identified by position, to the shared AdvMopubBannerUtils loader and
 * turns its callbacks into AdvBannerListener events. requestMopubBannerAd stores the listener and
 * unit id, then asks the loader for mode 1 with needPreLoad false. The loader's updateView becomes
 * bannerSuccess, failures become bannerFailed, and clicks are reported before bannerClick.
 * destroyView stops and destroys the loaded view and clears the listener, so later callbacks reach
 * nobody.
 */
package com.prirara.module.ads.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubView;

public class AdvMobpubBanner {
    private MoPubView mopubView;
    private Context context;
    private AdvBannerListener listener;
    private int position;
    private String adUnitId;

    private AdvMopubBannerUtils.BannerAdvListener bannerListener = new AdvMopubBannerUtils.BannerAdvListener() {
        @Override
        public void onBannerLoaded(MoPubView view) {
            // Kept so destroyView can stop and destroy the view that actually loaded.
            mopubView = view;

            // A null listener means destroyView already ran or none was given, so further
            // refreshes would only load banners nobody shows.
            if (listener == null) {
                if (view != null) {
                    view.setAutorefreshEnabled(false);
                }
            }

            if (!AdvBannerUtils.getInstance(context).isScreenOn()) {
                if (view != null) {
                    view.setAutorefreshEnabled(false);
                }
            }

        }

        @Override
        public void onBannerFailed(String msg) {
            if (listener != null) {
                listener.bannerFailed();
            }
        }

        @Override
        public void onBannerClicked() {
            // The click is reported with this placement's unit id and position before the listener
            // is told.
            AdvBannerUtils.getInstance(context).reportAdvClick(adUnitId, position);
            if (listener != null) {
                listener.bannerClick();
            }
        }

        @Override
        public void updateView(View view, FrameLayout.LayoutParams params) {
            // This is the only path to bannerSuccess; the params argument is ignored here.
            if (view != null && listener != null) {
                listener.bannerSuccess(view);
            }
        }
    };

    public AdvMobpubBanner(Context context, int position) {
        this.context = context;
        this.position = position;
    }

    public void requestMopubBannerAd(String adUnitId, AdvBannerListener listener) {
        this.listener = listener;
        this.adUnitId = adUnitId;
        // With needPreLoad false the loader passes the view back with null params, so mode 1
        // changes nothing for this caller.
        AdvMopubBannerUtils.getInstance().requestMopubBannerAd(context, adUnitId, bannerListener, 1, false);
    }

    public void destroyView() {
        if (mopubView != null) {
            mopubView.setAutorefreshEnabled(false);
            mopubView.destroy();
        }

        if (listener != null) {
            listener = null;
        }

    }

}
