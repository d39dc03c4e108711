// Stand-in for the DU ad SDK (its obfuscated names kept as the app calls them): only the members this app calls; no network ad is requested or shown.
package com.duapps.ad;

public interface c {
    void onAdLoaded(f ad);

    void onError(f ad, a_2 error);

    void onClick(f ad);
}
