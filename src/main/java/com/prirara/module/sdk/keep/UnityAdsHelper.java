package com.prirara.module.sdk.keep;

import android.app.Application;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.Pinkamena;
import com.prirara.module.sdk.ad.listener.AdAdapter;
import com.prirara.module.sdk.ad.listener.AdConfig;
import com.prirara.module.sdk.ad.listener.UnityAdsAdapter;
import com.prirara.module.sdk.platform.ads.data.NativeAd2;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.unity3d.ads.UnityAds;

/**
 * Unity Ads
 *
 */
public class UnityAdsHelper {

    private final static String TAG = AdAdapter.TAG;
    private AdConfig<BaseAd> adListener;
    private SparseIntArray placementIndexes;
    private SparseArray<String> placementIds;
    private UnityAdsAdapter adapter;

    /**
     * The holder class gives a lazy singleton. The JVM class initialization makes its creation
     * thread-safe.
     */
    public static UnityAdsHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private UnityAdsHelper() {
        placementIndexes = new SparseIntArray();
        placementIds = new SparseArray<>();
    }

    /**
     * Refresh the adapter's configuration
     */
    public void setUnityAdsInfo(AdConfig<BaseAd> item) {
        //重置关联的广告
        this.adListener = item;
        if (this.adapter != null) {
            adapter.addConfig(this.adListener);
        }
        placementIndexes.put(item.getId(), item.getSource().placementIndex);
    }

    /**
     * This does nothing until setUnityAdsInfo has supplied a listener. The adapter is created
     * once, with the first listener, and later listeners reach it through addConfig.
     */
    public void initialize(Application application) {
        if (application == null || adListener == null) {
            return;
        }
        if (adapter == null) {
            adapter = new UnityAdsAdapter(application, adListener);
        }
        UnityAds.initialize(application, adListener.getSource().getGameId(), adapter);
    }

    /**
     * The config is selected only when the placement for this id is ready.
     */
    public void show(int id) {
        if (getInstance().isAdReady(id)) {
            if (adapter != null) {
                adapter.selectConfig(id);
            }
            getPlacementId(id);
            Pinkamena.DianePie();
        }
    }

    /**
     * Only scene 15 depends on readiness. There it returns null when not ready, and a new
     * NativeAd2 when ready and ad is null. Other scenes return ad unchanged.
     */
    public BaseAd getNativeAd(int id, SlotConfig config, BaseAd ad) {
        if (config.getSceneId() == 15) {
            if (getInstance().isAdReady(id)) {
                return ad == null ? new NativeAd2() : ad;
            } else {
                return null;
            }
        }
        return ad;
    }

    /**
     * 检查视频是否准备好了
     */
    private boolean isAdReady(int id) {
        // An unregistered placement gives a null id, which is passed to UnityAds.isReady as is.
        String placementId = getPlacementId(id);
        return UnityAds.isInitialized() && UnityAds.isReady(placementId);
    }

    /**
     * 获取 Placement Id
     */
    private String getPlacementId(int id) {
        String placementId;
        // An id never passed to setUnityAdsInfo falls back to index 0. An index with no
        // setPlacementId entry gives null.
        int index = placementIndexes.get(id, 0);
        placementId = placementIds.get(index);
        return placementIds.get(index);
    }

    public void setPlacementId(int index, String placementId) {
        placementIds.put(index, placementId);
    }

    private static class InstanceHolder {
        public static final UnityAdsHelper INSTANCE = new UnityAdsHelper();
    }
}
