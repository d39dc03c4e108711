/*
 * Adapts Unity Ads events to the package listener for a set of AdConfig objects. Each config is
 * registered by id, and one of them at a time is chosen by selectConfig. The constructor reports
 * the request, starts the timer and registers the first config. A ready placement is recorded in
 * UnityAdsHelper and reported as loaded. Start, click, finish and error events go to whichever
 * config is currently selected. source and startTime come from the constructor's config and don't
 * change when another config is selected.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;
import android.util.SparseArray;

import com.prirara.module.sdk.platform.ads.data.NativeAd2;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.prirara.module.sdk.keep.UnityAdsHelper;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityAdsAdapter implements AdAdapter, IUnityAdsExtendedListener {

    private final Context context;
    private final SlotConfig source;
    private final long startTime;

    private NativeAd2 response = new NativeAd2();

    /**
     * Keyed by AdConfig id, so adding a config with an id already present replaces the earlier
     * entry.
     */
    private SparseArray<AdConfig<BaseAd>> configMap = new SparseArray<>();
    private AdConfig<BaseAd> config;

    public UnityAdsAdapter(Context context, AdConfig<BaseAd> config) {
        this.context = context;
        this.config = config;
        this.source = config.getSource();
        this.startTime = System.currentTimeMillis();

        if (config.getListener() != null) config.getListener().onAdRequested(context, config);

        configMap.put(config.getId(), config);
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        response.responseTime = System.currentTimeMillis();
        response.key = source.getSelectedValue();

        // Records the placement before the load event, so listeners reacting to onAdLoaded can
        // find it in UnityAdsHelper.
        setPlacement(placementId);

        if (config.getListener() != null) {
            config.getListener().onAdLoaded(context, config, response, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        if (config.getListener() != null) {
            config.getListener().onAdStarted(context, config, response);
        }
    }

    @Override
    public void onUnityAdsClick(String placementId) {
        if (config.getListener() != null) {
            config.getListener().onAdClicked(context, config, response);
        }
    }

    @Override
    public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        // Finishes that are errors or null return here, and no close event is sent for them. A
        // COMPLETED finish sends onAdCompleted and then onAdClosed. Any other state, such as
        // SKIPPED, sends only onAdClosed.
        if (finishState == null || finishState == UnityAds.FinishState.ERROR) return;
        if (config.getListener() != null && finishState == UnityAds.FinishState.COMPLETED)
            config.getListener().onAdCompleted(response, finishState.name(), finishState.ordinal());

        if (config.getListener() != null) {
            config.getListener().onAdClosed(context, config, response);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String msg) {
        if (config.getListener() != null) {
            // The error enum's ordinal is used as the failure code. Elapsed time still counts from
            // the adapter's construction.
            config.getListener().onAdLoadFailed(context, config, unityAdsError.ordinal(), System.currentTimeMillis() - startTime);
        }
    }

    private void setPlacement(String placementId) {
        // Placement names in the first case group are stored under slot 0, and those in the second
        // group under slot 1. Any other name is not recorded. A null name throws, because
        // switching on a null String throws.
        switch (placementId) {
            case "rewardedVideo":
            case "rewardedVideoZone":
            case "incentivizedZone": {
                UnityAdsHelper.getInstance().setPlacementId(0, placementId);
                break;
            }
            case "video":
            case "defaultZone":
            case "defaultVideoAndPictureZone": {
                UnityAdsHelper.getInstance().setPlacementId(1, placementId);
                break;
            }
        }
    }

    public void addConfig(AdConfig<BaseAd> config) {
        if (config != null) configMap.put(config.getId(), config);
    }

    public void selectConfig(int configId) {
        // An id with no registered config leaves the current selection unchanged instead of
        // clearing it.
        config = configMap.get(configId) != null ? configMap.get(configId) : this.config;
    }
}
