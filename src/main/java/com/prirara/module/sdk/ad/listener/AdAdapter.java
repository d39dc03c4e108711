package com.prirara.module.sdk.ad.listener;

/**
 * Marks the classes that adapt an ad network's callbacks to the SDK's AdEventListener.
 */
public interface AdAdapter {
    String TAG = "AdAdapter";
}
