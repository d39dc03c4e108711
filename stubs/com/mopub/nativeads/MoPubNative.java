// Stand-in for the MoPub SDK: only the members this app calls; no network ad is requested or shown.
package com.mopub.nativeads;

import android.content.Context;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(String errorCode);
    }

    private final MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    /** No network here: the request ends at once with no fill. */
    public void makeRequest(RequestParameters parameters) {
        listener.onNativeFail("NETWORK_NO_FILL");
    }
}
