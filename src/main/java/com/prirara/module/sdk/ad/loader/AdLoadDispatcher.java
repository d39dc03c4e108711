/*
 * Routes each ad-load request to one network loader, choosing it by the slot's scene id, and
 * checks whether a cached ad may fill a slot or has expired. It is a single shared instance.
 * requestAd hands off to the inherited startLoad. dispatchAd stamps lastLoadTime and then builds a
 * fresh callback with createCallback for the chosen AdNetworkLoader method. Some scene ids are
 * posted through MainThreadHandler and the rest run on the caller's thread. tryFillAd and
 * hasDuplicateTitle accept or reject a cached ad. isExpired applies the same sort-order rule plus
 * an age limit.
 */
package com.prirara.module.sdk.ad.loader;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.base.AdManagerBase;
import com.prirara.module.sdk.bean.AdvInfo;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.prirara.module.sdk.filter.title.ClickFilter;
import com.prirara.module.sdk.keep.UnityAdsHelper;
import com.prirara.module.sdk.keep.event.AdListenerEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 广告加载
 */
public final class AdLoadDispatcher extends AdManagerBase<BaseAd> {

    /**
     * Wall-clock time in milliseconds, overwritten at the start of every dispatchAd call,
     * including calls that end up loading nothing.
     */
    private long lastLoadTime;

    /**
     * The holder idiom below creates the instance on the first call; JVM class initialisation
     * makes that creation happen once even when several threads call this together.
     */
    public static AdLoadDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Loaded only when getInstance first reads INSTANCE, so nothing is built until the dispatcher
     * is needed.
     */
    private static class SingletonHolder {
        public final static AdLoadDispatcher INSTANCE = new AdLoadDispatcher();
    }

    /**
     * Private, so getInstance is the only way to obtain a dispatcher.
     */
    private AdLoadDispatcher() {
    }

    /**
     * Passes all four arguments unchanged to the base class startLoad.
     */
    @Override
    public void requestAd(Context context, int advId, SlotConfig slot, int seq) {
        startLoad(context, advId, slot, seq);
    }

    /**
     * Picks the loader from slot.getSceneId(). Every branch that loads passes a callback made by
     * createCallback from the same advResourceId, slot and seq, so results can be tied back to
     * this request. Scene ids 30, 31, 32, 33, 47, 53, 54, 55, 59, 63 and 64 run inside a Runnable
     * posted to MainThreadHandler. For those, the callback is only created when the Runnable runs.
     */
    @Override
    public void dispatchAd(Context context, int advResourceId, SlotConfig slot, int seq) {
        // Stamped before the switch, so scene 15 and the default branch also update it, even when
        // no loader runs.
        lastLoadTime = System.currentTimeMillis();
        switch (slot.getSceneId()) {
            // Scene 30 is an AdMob banner, built in a Runnable posted to MainThreadHandler rather
            // than on the calling thread.
            case 30: {
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdNetworkLoader.loadAdMobBanner(context, slot, createCallback(advResourceId, slot, seq));
                    }
                });
                break;
            }

            // Scene 1 is the Facebook native path; tryFillAd and isExpired apply extra sort-order
            // rules to this scene only.
            case 1:
                AdNetworkLoader.loadFacebookNative(context, slot, createCallback(advResourceId, slot, seq));
                break;

            case 3:
                AdNetworkLoader.loadAdMobNative(context, slot, createCallback(advResourceId, slot, seq));
                break;
            case 7:
                AdNetworkLoader.loadMyTarget(context, slot, createCallback(advResourceId, slot, seq));
                break;
            case 8:
                AdNetworkLoader.loadFlurry(context, slot, createCallback(advResourceId, slot, seq));
                break;
            case 16:
                AdNetworkLoader.loadMvNative(context, slot, createCallback(advResourceId, slot, seq));
                break;
            case 29:
                AdNetworkLoader.loadCTNative(context, slot, createCallback(advResourceId, slot, seq));
                break;
            case 34:
                AdNetworkLoader.loadParbatNative(context, slot, createCallback(advResourceId, slot, seq));
                break;
            case 27:
                AdNetworkLoader.loadMoPubNative(context, slot, createCallback(advResourceId, slot, seq));
                break;
            case 62:
                AdNetworkLoader.loadFacebookBanner(context, slot, createCallback(advResourceId, slot, seq));
                break;
            // Scenes 47 and 59 share the same MoPub banner loader.
            case 47:
            case 59:
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdNetworkLoader.loadMoPubBanner(context, slot, createCallback(advResourceId, slot, seq));
                    }
                });
                break;
            case 32:
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdNetworkLoader.loadFacebookInterstitial(context, slot, createCallback(advResourceId, slot, seq));
                    }
                });
                break;

            case 31:
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdNetworkLoader.loadAdMobInterstitial(context, slot, createCallback(advResourceId, slot, seq));
                    }
                });
                break;

            case 56:
                AdNetworkLoader.loadMoPubInterstitial(context, slot, createCallback(advResourceId, slot, seq));
                break;

            case 57:
                AdNetworkLoader.loadAppnextInterstitial(context, slot, createCallback(advResourceId, slot, seq));
                break;

            case 41:
                AdNetworkLoader.loadAppnextNative(context, slot, createCallback(advResourceId, slot, seq));
                break;

            // This loader takes no slot, so no value from the slot config reaches the AppLovin
            // request.
            case 58:
                AdNetworkLoader.loadAppLovinInterstitial(context, createCallback(advResourceId, slot, seq));
                break;

            case 33:
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdNetworkLoader.loadAdMobNativeExpress(context, slot, createCallback(advResourceId, slot, seq));
                    }
                });
                break;
            case 53:
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdNetworkLoader.loadAdMobRewarded(context, slot, createCallback(advResourceId, slot, seq));
                    }
                });
                break;
            case 42:
                AdNetworkLoader.loadMntNative(context, slot, createCallback(advResourceId, slot, seq));
                break;
            case 40:
                AdNetworkLoader.loadDuNative(context, slot, createCallback(advResourceId, slot, seq));
                break;
            case 43:
                AdNetworkLoader.loadMobPowerNative(context, slot, createCallback(advResourceId, slot, seq));
                break;
            case 46:
                AdNetworkLoader.loadInneractive(context, slot, createCallback(advResourceId, slot, seq));
                break;
            case 54:
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdNetworkLoader.loadTaboola(context, slot, createCallback(advResourceId, slot, seq));
                    }
                });
                break;

            case 60:
                AdNetworkLoader.loadDisplayAd(context, slot, createCallback(advResourceId, slot, seq));
                break;
            case 55:
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdNetworkLoader.loadNativeSdk(context, slot, createCallback(advResourceId, slot, seq));
                    }
                });
                break;

            case 63:
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdNetworkLoader.loadAdTimingNative(context, slot, createCallback(advResourceId, slot, seq));
                    }
                });
                break;

            case 64:
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdNetworkLoader.loadAdTimingInterstitial(context, slot, createCallback(advResourceId, slot, seq));
                    }
                });
                break;

            // Scene 15 starts no network load here. It posts an AdListenerEvent with code 4 on the
            // default EventBus, and its callback is registered separately through setUnityInfo.
            case 15:
                EventBus.getDefault().post(new AdListenerEvent(advResourceId, slot.getSceneId(), 4));
                break;

            // Any unlisted scene id is served by a generic request described by slot.settings.
            // When settings is null, nothing is loaded and the callback is never created or
            // called.
            default:
                if (slot.settings != null) {
                    AdNetworkLoader.startAdTask(context, slot.settings, createCallback(advResourceId, slot, seq));
                }
                break;
        }
    }

    /**
     * Only scene 15 registers a callback with UnityAdsHelper; every other scene id leaves this
     * method without effect.
     */
    @Override
    public void setUnityInfo(Context context, int advId, SlotConfig slot, int seq) {
        switch (slot.getSceneId()) {
            case 15:
                UnityAdsHelper.getInstance().setUnityAdsInfo(createCallback(advId, slot, seq));
                break;
        }
    }

    /**
     * Looks up a cached ad keyed by advId, the slot's selected value and a scene key. That key is
     * 0 whenever settings is present, so all settings-driven slots share key 0, matching the
     * default dispatch branch. UnityAdsHelper then receives the cached ad, and its return value is
     * what gets checked. When all four conditions pass, the ad is stored on advResource through
     * setLoadType and true is returned; otherwise advResource is left unchanged.
     */
    @Override
    public boolean tryFillAd(Context context, int advId, SlotConfig config, AdvInfo advResource, List<AdvInfo> list) {
        BaseAd cachedAd = getCachedAd(advId, config.getSelectedValue(), config.settings != null ? 0 : config.getSceneId());
        boolean canFillAd = false;
        BaseAd nativeAd = UnityAdsHelper.getInstance().getNativeAd(advId, config, cachedAd);
        // Since && binds tighter than ||, the sort-order test passes for any scene other than 1.
        // For scene 1 it passes when sortOrder is neither 1 nor 2, or when it equals the ad's
        // type. Example: scene 1, sortOrder 2, ad type 1 is rejected; scene 1, sortOrder 0 is
        // accepted whatever the type.
        if (nativeAd != null && //ad exist
                !ClickFilter.isBlocked(context, nativeAd.title) && //not ads list blocked
                (config.getSceneId() != 1 || config.sortOrder != 1 && config.sortOrder != 2 || config.sortOrder == nativeAd.type) && //facebook ad match sort order
                !hasDuplicateTitle(context, nativeAd, list)) { // not duplicate title
            advResource.setLoadType(nativeAd);
            canFillAd = true;
        }
        return canFillAd;
    }

    /**
     * Walks the already-filled entries and stops at the first native ad whose title equals this
     * ad's title. TextUtils.equals counts two null titles as equal. An empty list gives false, and
     * entries with no loaded ad or a non-native ad are skipped.
     */
    public boolean hasDuplicateTitle(Context context, BaseAd ad, List<AdvInfo> list) {
        boolean hasDuplicate = false;
        for (AdvInfo advResource : list) {
            BaseAd loadedAd = advResource.getLoadType();
            if (loadedAd != null && loadedAd.isNativeAd() && TextUtils.equals(ad.title, loadedAd.title)) {
                hasDuplicate = true;
                break;
            }
        }
        return hasDuplicate;
    }

    /**
     * Expired when the ad is null, or when it breaks the scene-1 sort-order rule, or when it is
     * older than the cache time. The sort-order rule applies only when the ad is not clicked and
     * sortOrder is nonzero, so a clicked ad is never expired by it but can still age out. The age
     * limit comes from CacheTimeUtil.resolveCacheTime using the scene id and the ad's own cache
     * time. Example: responseTime 10000 ms ago with a resolved limit of 5000 ms makes the ad
     * expired.
     */
    @Override
    public boolean isExpired(BaseAd ad, SlotConfig slot) {
        return (ad == null) ||
                (slot.getSceneId() == 1 &&
                        !ad.isAdClicked &&
                        slot.sortOrder != 0 &&
                        slot.sortOrder != ad.type) ||
                (System.currentTimeMillis() - ad.responseTime > CacheTimeUtil.resolveCacheTime(slot.getSceneId(), ad.getCacheTime()));
    }
}
