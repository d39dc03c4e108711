// Stand-in for the AppLovin SDK: only the members this app calls; no network ad is requested or shown.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
