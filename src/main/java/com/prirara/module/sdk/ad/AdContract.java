package com.prirara.module.sdk.ad;

import android.view.View;

import com.prirara.module.sdk.AdListener;

import java.util.List;

/**
 * The two faces of a loaded ad: the handle that wraps a network's ad object, and the holder (the
 * ad data a card shows) that forwards to it.
 */
public interface AdContract {
    interface AdHolder {
        void registerView(View adView, List<View> views);

        void unregisterView(View adView);

        Object getNativeAd();

        View getAdView();

        void setAdView(View adView);

        void setAdListener(AdListener listener);

        void showAd();

        void destroyAd();

        void handleClick(View view);

        boolean isBannerAd();
    }

    interface NativeAdHandle {
        void registerView(View adView, List<View> views);

        void unregisterView(View adView);

        Object getNativeAd();

        View getAdView();

        void setAdView(View adView);

        void setAdListener(AdListener listener);

        void showAd(int mid);

        void destroyAd(int mid);

        void handleClick(View view);

        boolean isBannerAd();

        boolean isNativeAd();

        long getCacheTime();
    }
}
