package com.prirara.module.sdk.base;

import android.content.Context;

import com.meldabex.adv.help.AdvDataHelper;
import com.prirara.module.sdk.ad.listener.AdConfig;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.prirara.module.sdk.base.callback.AdEventListener;
import com.prirara.module.sdk.bean.AdvInfo;
import com.prirara.module.sdk.core.ad.BaseAd;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A source of network ads: loads one ad per slot key ahead of time, keeps it until it is shown or
 * expires, and tells the placement when a load ends.
 */
public abstract class AdManagerBase<T extends BaseAd> implements AdSource {
    private final Map<String, T> cache = new ConcurrentHashMap<>();
    private final Set<String> pending = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public abstract void requestAd(Context context, int advId, SlotConfig slot, int seq);

    public abstract void dispatchAd(Context context, int advResourceId, SlotConfig slot, int seq);

    public abstract void setUnityInfo(Context context, int advId, SlotConfig slot, int seq);

    public abstract boolean tryFillAd(Context context, int advId, SlotConfig config, AdvInfo advInfo, List<AdvInfo> list);

    public abstract boolean isExpired(T ad, SlotConfig slot);

    static String key(int advId, String value, int scene) {
        return advId + "/" + scene + "/" + value;
    }

    static String key(int advId, SlotConfig slot) {
        return key(advId, slot.getSelectedValue(), slot.settings != null ? 0 : slot.getSceneId());
    }

    /** Starts the load of a slot's ad unless one is loading or a fresh one is kept. */
    protected void startLoad(Context context, int advId, SlotConfig slot, int seq) {
        String key = key(advId, slot);
        if (pending.contains(key) || !isExpired(cache.get(key), slot)) {
            return;
        }
        pending.add(key);
        setUnityInfo(context, advId, slot, seq);
        dispatchAd(context, advId, slot, seq);
    }

    /** The callback of one load: keeps the loaded ad and lets the placement know. */
    protected AdConfig<T> createCallback(final int advId, final SlotConfig slot, int seq) {
        final String key = key(advId, slot);
        AdConfig.Builder<T> builder = new AdConfig.Builder<T>();
        builder.setId(advId).setSource(slot);
        builder.setListener(new AdEventListener<T>() {
            @Override
            public void onAdLoaded(Context context, AdConfig<T> config, T ad, long millis) {
                if (ad != null) {
                    cache.put(key, ad);
                }
                pending.remove(key);
                AdvDataHelper.getInstance().checkSource(advId);
            }

            @Override
            public void onAdLoadFailed(Context context, AdConfig<T> config, int code, long millis) {
                pending.remove(key);
                AdvDataHelper.getInstance().checkSource(advId);
            }

            @Override
            public void onAdClicked(Context context, AdConfig<T> config, T ad) {
                if (ad != null) {
                    ad.isAdClicked = true;
                }
            }
        });
        return builder.build();
    }

    /** The kept ad of a slot key, or null. */
    public T getCachedAd(int advId, String value, int scene) {
        return cache.get(key(advId, value, scene));
    }

    @Override
    public void load(Context context, int mid, SlotConfig slot, int count) {
        requestAd(context, mid, slot, count);
    }

    @Override
    public boolean fill(Context context, int mid, SlotConfig slot, AdvInfo adv, List<AdvInfo> list) {
        return tryFillAd(context, mid, slot, adv, list);
    }

    @Override
    public Object query(int mid, String value, int sceneId) {
        return cache.get(key(mid, value, sceneId));
    }

    @Override
    public boolean isReady(String value) {
        for (String key : pending) {
            if (key.endsWith("/" + value)) {
                return false;
            }
        }
        return true;
    }

    /** A network ad is shown once: it leaves the cache. */
    @Override
    public void onShown(Context context, int mid, SlotConfig slot, int pid) {
        if (slot != null) {
            cache.remove(key(mid, slot));
        }
    }
}
