package com.meldabex.adv.help.init;

/**
 * What the host app tells the ad SDK about itself; handed to MagicAds.sdkInitialize.
 */
public interface AdvProvider {
    String getMagicAppId();

    String getMagicAppKey();

    String getActiveCid();

    String getCid();

    String getSubCid();

    /** The placement whose ads fill in when a placement has none. */
    int getSpareMid();

    void registerOnline(Class<?> receiver);

    void unRegisterOnline(Class<?> receiver);

    boolean isVip();
}
