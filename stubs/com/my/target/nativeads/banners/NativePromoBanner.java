// Stand-in for the myTarget SDK (its obfuscated names kept as the app calls them): only the members this app calls; no network ad is requested or shown.
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

public class NativePromoBanner {
    private String title;
    private String description;
    private String ctaText;
    private ImageData icon;
    private ImageData image;
    private String advertisingLabel;
    private float rating;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCtaText() {
        return ctaText;
    }

    public ImageData getIcon() {
        return icon;
    }

    public ImageData getImage() {
        return image;
    }

    public String getAdvertisingLabel() {
        return advertisingLabel;
    }

    public float getRating() {
        return rating;
    }
}
