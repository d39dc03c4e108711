// Stand-in for the Appnext SDK: only the members this app calls; no network ad is requested or shown.
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
