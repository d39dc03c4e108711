package com.prirara.module.sdk.base;

import android.content.Context;

import com.prirara.module.sdk.adconfig.SlotConfig;
import com.prirara.module.sdk.bean.AdvInfo;

import java.util.List;

/**
 * A source of network ads for slots: loads them ahead, and fills an ad position from what it
 * loaded.
 */
public interface AdSource {
    void load(Context context, int mid, SlotConfig slot, int count);

    boolean fill(Context context, int mid, SlotConfig slot, AdvInfo adv, List<AdvInfo> list);

    /** The loaded ad for this slot key, or null. */
    Object query(int mid, String key, int sceneId);

    /** True when the source has nothing pending for this key. */
    boolean isReady(String key);

    void onShown(Context context, int mid, SlotConfig slot, int pid);
}
