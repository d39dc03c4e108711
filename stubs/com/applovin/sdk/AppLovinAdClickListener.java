// Stand-in for the AppLovin SDK: only the members this app calls; no network ad is requested or shown.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
