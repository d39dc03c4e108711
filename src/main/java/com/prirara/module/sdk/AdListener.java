package com.prirara.module.sdk;

/**
 * Callbacks of one ad shown by a card or an interstitial; each does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onError() {
    }

    public void onAdDisplayed() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onRewarded(String rewardType, int rewardAmount) {
    }
}
