/*
 * Wraps a Mobvista campaign together with its MvNativeHandler and an optional media view.
 * Registering and unregistering need both the handler and the campaign, and getNativeAd and
 * isNativeAd report the campaign only when both are set. destroyAd only drops the references.
 */
package com.meldabex.adv.help.nativead;

import android.view.View;

import com.prirara.module.sdk.ad.BaseNativeAd;
import com.mobvista.msdk.nativex.view.MVMediaView;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.List;

/**
 * Mobvista Native Ad
 */
public class MobNativeAd extends BaseNativeAd {
    public MvNativeHandler nativeHandle;
    public Campaign nativeAd;
    public MVMediaView mediaView;

    @Override
    public void registerView(View adView, List<View> views) {
        if (nativeHandle != null && nativeAd != null) {
            // Passes the view list when one is given, otherwise only the container view; the
            // campaign goes with it in both cases.
            if (views != null) {
                nativeHandle.registerView(adView, views, nativeAd);
            } else {
                nativeHandle.registerView(adView, nativeAd);
            }
        }
        super.registerView(adView, views);
    }

    @Override
    public void unregisterView(View adView) {
        if (nativeHandle != null && nativeAd != null) {
            nativeHandle.unregisterView(adView, nativeAd);
        }
        super.unregisterView(adView);
    }

    @Override
    public Object getNativeAd() {
        return nativeHandle != null && nativeAd != null ? nativeAd : null;
    }

    @Override
    public View getAdView() {
        return mediaView != null ? mediaView : super.getAdView();
    }

    @Override
    public boolean isNativeAd() {
        return nativeHandle != null && nativeAd != null;
    }

    @Override
    public void destroyAd(int mid) {
        // No SDK teardown is called; the three references are dropped before the base class
        // teardown.
        nativeHandle = null;
        nativeAd = null;
        mediaView = null;
        super.destroyAd(mid);
    }
}
