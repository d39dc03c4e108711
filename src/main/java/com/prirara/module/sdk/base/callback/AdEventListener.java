package com.prirara.module.sdk.base.callback;

import android.content.Context;

import com.prirara.module.sdk.ad.listener.AdConfig;
import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * Hears what happens to one network ad load: request, load or failure, and the ad's life after.
 * Each callback does nothing unless overridden.
 */
public abstract class AdEventListener<T extends BaseAd> {
    public void onAdRequested(Context context, AdConfig<T> config) {
    }

    public void onAdLoaded(Context context, AdConfig<T> config, T ad, long millis) {
    }

    public void onAdLoadFailed(Context context, AdConfig<T> config, int code, long millis) {
    }

    public void onAdClicked(Context context, AdConfig<T> config, T ad) {
    }

    public void onAdOpened(Context context, AdConfig<T> config, T ad) {
    }

    public void onAdClosed(Context context, AdConfig<T> config, T ad) {
    }

    public void onAdStarted(Context context, AdConfig<T> config, T ad) {
    }

    public void onAdCompleted(T ad, String state, int code) {
    }

    public void onRewarded(T ad, String type, int amount) {
    }
}
