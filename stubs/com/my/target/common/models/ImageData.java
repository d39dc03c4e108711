// Stand-in for the myTarget SDK (its obfuscated names kept as the app calls them): only the members this app calls; no network ad is requested or shown.
package com.my.target.common.models;

public class ImageData {
    private final String url;

    public ImageData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
