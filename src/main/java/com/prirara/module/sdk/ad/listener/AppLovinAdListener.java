/*
 * Receives AppLovin load, display, click and video-playback callbacks for one interstitial dialog
 * and relays them to the listener carried by an AdConfig. The constructor records the start time
 * and reports the request. adReceived stores the dialog and the received ad in a shared
 * AppLovinAdData and reports it loaded with the elapsed milliseconds. Display, click and hide are
 * forwarded as opened, clicked and closed with that same object, so the consumer sees one data
 * instance across the ad's life.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.prirara.module.sdk.platform.ads.data.AppLovinAdData;

public class AppLovinAdListener implements AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener, AppLovinAdVideoPlaybackListener, AdAdapter {
    private final long startTime;
    private final SlotConfig keyProvider;
    private final Context context;
    private final AdConfig<BaseAd> listener;
    /**
     * Filled only in adReceived; until then its fields keep their defaults.
     */
    private AppLovinAdData adData = new AppLovinAdData();
    private final AppLovinInterstitialAdDialog dialog;

    public AppLovinAdListener(Context context, AppLovinInterstitialAdDialog dialogAd, AdConfig<BaseAd> listener) {
        this.context = context;
        this.dialog = dialogAd;
        this.listener = listener;
        keyProvider = listener.getSource();
        startTime = System.currentTimeMillis();
        if (listener.getListener() != null) {
            listener.getListener().onAdRequested(context, listener);
        }
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        adData.responseTime = System.currentTimeMillis();
        adData.key = keyProvider.getSelectedValue();
        adData.dialog = dialog;
        adData.ad = ad;
        if (listener.getListener() != null) {
            listener.getListener().onAdLoaded(context, listener, adData, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        if (listener.getListener() != null) {
            // The SDK's int error code is passed through unchanged, along with the time since
            // construction.
            listener.getListener().onAdLoadFailed(context, listener, errorCode, System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Playback start and end are accepted but not reported, so the percent viewed and the
     * full-watch flag go nowhere.
     */
    @Override
    public void videoPlaybackBegan(AppLovinAd ad) {

    }

    @Override
    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {

    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        if (listener.getListener() != null) {
            listener.getListener().onAdOpened(context, listener, adData);
        }
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        if (listener.getListener() != null) {
            listener.getListener().onAdClicked(context, listener, adData);
        }
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        if (listener.getListener() != null) {
            listener.getListener().onAdClosed(context, listener, adData);
        }
    }
}
