// Stand-in for the MoPub SDK: only the members this app calls; no network ad is requested or shown.
package com.mopub.nativeads;

public class NativeAd {
    public void destroy() {
    }
}
