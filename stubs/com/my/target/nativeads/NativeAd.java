// Stand-in for the myTarget SDK (its obfuscated names kept as the app calls them): only the members this app calls; no network ad is requested or shown.
package com.my.target.nativeads;

import android.content.Context;
import android.view.View;

import com.my.target.core.facades.b;
import com.my.target.nativeads.banners.NativePromoBanner;

public class NativeAd extends b {
    public interface NativeAdListener {
        void onLoad(b ad);

        void onNoAd(String reason, b ad);

        void onClick(b ad);
    }

    private NativeAdListener listener;
    private NativePromoBanner banner;
    private View registeredView;

    public NativeAd(int slotId, Context context) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public NativePromoBanner getBanner() {
        return banner;
    }

    public void registerView(View view) {
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }
}
