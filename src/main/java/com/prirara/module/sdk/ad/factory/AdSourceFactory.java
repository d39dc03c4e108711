package com.prirara.module.sdk.ad.factory;

import android.text.TextUtils;

import com.prirara.module.sdk.ad.loader.AdNetworkLoader;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.prirara.module.sdk.base.AdSource;
import com.prirara.module.sdk.platform.ads.AdTypeUtils;

/**
 * Picks the source that serves a slot. Direct slots (server ads) need no source; network slots
 * are served by the network loader's dispatcher.
 */
public class AdSourceFactory {
    /** Scene ids of ads the ad server itself delivers. */
    public static boolean isDirectType(int sceneId) {
        return AdTypeUtils.isSupported(sceneId);
    }

    /** A slot is available when it names a key, or is a direct slot. */
    public static boolean isAvailable(int mid, SlotConfig slot) {
        return slot != null && (isDirectType(slot.getSceneId()) || !TextUtils.isEmpty(slot.getSelectedValue()));
    }

    public static AdSource getSource(SlotConfig slot) {
        if (slot == null || isDirectType(slot.getSceneId())) {
            return null;
        }
        return AdNetworkLoader.getDispatcher(slot);
    }
}
