// Stand-in for the Facebook Audience Network SDK: only the members this app calls; no network ad is requested or shown.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
