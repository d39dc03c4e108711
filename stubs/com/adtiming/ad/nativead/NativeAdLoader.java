// Stand-in for the AdTiming SDK: only the members this app calls; no network ad is requested or shown.
package com.adtiming.ad.nativead;

import android.content.Context;

public class NativeAdLoader {
    private NativeAdListener listener;

    public void setNativeAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void show(Context context, String placementId) {
    }
}
