// Stand-in for the Flurry SDK: only the members this app calls; no network ad is requested or shown.
package com.flurry.android.ads;

public interface FlurryAdNativeListener {
    void onFetched(FlurryAdNative ad);

    void onError(FlurryAdNative ad, String errorType, int errorCode);

    void onClicked(FlurryAdNative ad);
}
