// Stand-in for the MobPower SDK: only the members this app calls; no network ad is requested or shown.
package com.mobpower.nativeads.api;

import java.util.List;

public interface NativeAdListener {
    void onAdLoaded(List<Object> ads);

    void onLoadError(String error);

    void onAdClicked(Object ad);
}
