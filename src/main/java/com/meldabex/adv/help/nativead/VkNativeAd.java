/*
 * Wraps a single com.my.target NativeAd and forwards registration and unregistration to it before
 * the base class; destroyAd drops the reference.
 */
package com.meldabex.adv.help.nativead;

import android.view.View;

import com.prirara.module.sdk.ad.BaseNativeAd;
import com.my.target.nativeads.NativeAd;

import java.util.List;

/**
 * Vk Native Ad
 */
public class VkNativeAd extends BaseNativeAd {
    public NativeAd nativeAd;

    @Override
    public void registerView(View adView, List<View> views) {
        if (nativeAd != null) {
            // Only the container view is passed on, and the view list goes to the base class
            // alone.
            nativeAd.registerView(adView);
        }
        super.registerView(adView, views);
    }

    @Override
    public void unregisterView(View adView) {
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
        super.unregisterView(adView);
    }

    @Override
    public Object getNativeAd() {
        return nativeAd != null ? nativeAd : null;
    }

    @Override
    public boolean isNativeAd() {
        return nativeAd != null;
    }

    @Override
    public void destroyAd(int mid) {
        nativeAd = null;
        super.destroyAd(mid);
    }
}
