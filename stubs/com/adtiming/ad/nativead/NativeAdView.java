// Stand-in for the AdTiming SDK: only the members this app calls; no network ad is requested or shown.
package com.adtiming.ad.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }
}
