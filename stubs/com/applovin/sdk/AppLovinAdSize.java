// Stand-in for the AppLovin SDK: only the members this app calls; no network ad is requested or shown.
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize("INTER");
    private final String label;

    private AppLovinAdSize(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
