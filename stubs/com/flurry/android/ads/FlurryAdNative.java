// Stand-in for the Flurry SDK: only the members this app calls; no network ad is requested or shown.
package com.flurry.android.ads;

import android.content.Context;

public class FlurryAdNative {
    private FlurryAdNativeListener listener;

    public FlurryAdNative(Context context, String adSpace) {
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }
}
