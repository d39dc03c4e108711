// Stand-in for the Taboola SDK: only the members this app calls; no network ad is requested or shown.
package com.taboola.android.listeners;

public interface MediationEventListener {
    void onAdFailedToLoad(String message);

    void onAdLoaded();

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
