/*
 * Receives the start and the outcome of a load begun with a callback.
 */
package com.qihoo.adv.interstitial;

public interface AdCallback {
    void onLoadStart();

    void onLoadResult(boolean loaded);
}
