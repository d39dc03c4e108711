// Stand-in for the MobPower SDK: only the members this app calls; no network ad is requested or shown.
package com.mobpower.nativeads.api;

import android.content.Context;

public class NativeAds {
    private NativeAdListener listener;

    public NativeAds(Context context, String placementId, int adNum) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }
}
