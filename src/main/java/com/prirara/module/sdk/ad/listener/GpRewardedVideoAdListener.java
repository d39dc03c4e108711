/*
 * Relays Google Mobile Ads rewarded video events for one RewardedVideoAd to the app listener held
 * by an AdConfig. The constructor records the start time and reports the request. Once loaded, the
 * video ad, the response time and the slot's selected value go into a GpNativeAd. That object is
 * reported loaded and then reused for the opened, closed, clicked and rewarded reports, while the
 * video start is not reported.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.meldabex.adv.help.nativead.GpNativeAd;

public class GpRewardedVideoAdListener implements RewardedVideoAdListener, AdAdapter {
    private final long startTime;
    private final SlotConfig keyProvider;
    private final Context context;
    private final AdConfig<BaseAd> listener;
    private GpNativeAd nativeAd = new GpNativeAd();
    private RewardedVideoAd rewardedVideoAd;

    public GpRewardedVideoAdListener(Context context, RewardedVideoAd rewardedVideoAd, AdConfig<BaseAd> listener) {
        this.context = context;
        this.rewardedVideoAd = rewardedVideoAd;
        this.listener = listener;
        keyProvider = listener.getSource();
        startTime = System.currentTimeMillis();
        if (listener.getListener() != null) {
            listener.getListener().onAdRequested(context, listener);
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        nativeAd.responseTime = System.currentTimeMillis();
        nativeAd.key = keyProvider.getSelectedValue();
        // The ad stored is the one given to the constructor.
        nativeAd.rewardedVideoAd = rewardedVideoAd;
        if (listener.getListener() != null) {
            listener.getListener().onAdLoaded(context, listener, nativeAd, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        if (listener.getListener() != null) {
            listener.getListener().onAdOpened(context, listener, nativeAd);
        }
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (listener.getListener() != null) {
            listener.getListener().onAdClosed(context, listener, nativeAd);
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // A reward is forwarded, as its type and amount, only when the item is non-null. Unlike
        // the other reports, this one takes no context or config.
        if (listener.getListener() != null && rewardItem != null) {
            listener.getListener().onRewarded(nativeAd, rewardItem.getType(), rewardItem.getAmount());
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Leaving the application is the event reported as a click.
        if (listener.getListener() != null) {
            listener.getListener().onAdClicked(context, listener, nativeAd);
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int error) {
        if (listener.getListener() != null) {
            // The SDK's int failure code is passed through with the elapsed time.
            listener.getListener().onAdLoadFailed(context, listener, error, System.currentTimeMillis() - startTime);
        }
    }

}
