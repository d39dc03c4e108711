/*
 * Wraps a Parbat CTAdvanceNative that serves as both the ad object and the ad view; setAdView puts
 * the given layout inside it.
 */
package com.meldabex.adv.help.nativead;

import android.view.View;

import com.prirara.module.sdk.ad.BaseNativeAd;
import com.parbat.ads.core.CTAdvanceNative;

/**
 * Parbat Native Ad
 */
public class ParbatNativeAd extends BaseNativeAd {

    public CTAdvanceNative nativeAd = null;

    @Override
    public Object getNativeAd() {
        return nativeAd != null ? nativeAd : null;
    }

    @Override
    public View getAdView() {
        // The cast goes through Object, so it compiles for any declared type and throws
        // ClassCastException at runtime if the object is not a View.
        return nativeAd != null ? (View) (Object) nativeAd : super.getAdView();
    }

    @Override
    public void setAdView(View adView) {
        if (nativeAd != null && adView != null) {
            nativeAd.addADLayoutToADContainer(adView);
        }
        super.setAdView(adView);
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
