// Stand-in for the Google Mobile Ads SDK: only the members this app calls; no network ad is requested or shown.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
