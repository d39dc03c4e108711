// Stand-in for the Google Mobile Ads SDK: only the members this app calls; no network ad is requested or shown.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract NativeAd.Image getLogo();

    public abstract List<NativeAd.Image> getImages();
}
