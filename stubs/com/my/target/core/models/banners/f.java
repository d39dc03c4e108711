// Stand-in for the myTarget SDK (its obfuscated names kept as the app calls them): only the members this app calls; no network ad is requested or shown.
package com.my.target.core.models.banners;

import com.my.target.nativeads.banners.NativePromoBanner;

public class f extends NativePromoBanner {
    private String trackingLink;

    /** The click-through url. */
    public String e() {
        return trackingLink;
    }
}
