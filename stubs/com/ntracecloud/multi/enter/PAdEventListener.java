// Stand-in for the ntracecloud ad SDK: only the members this app calls; no network ad is requested or shown.
package com.ntracecloud.multi.enter;

public interface PAdEventListener {
    void onLoaded(PNativeAd ad);

    void onFailed(PNativeAd ad);

    void onClicked(PNativeAd ad);
}
