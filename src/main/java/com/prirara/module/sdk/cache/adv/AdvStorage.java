package com.prirara.module.sdk.cache.adv;

import android.content.Context;

import com.meldabex.adv.help.entity.AdvData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the ads last built for each placement, so what was shown can be looked up later.
 */
public class AdvStorage {
    private static final Map<Integer, List<AdvData>> LAST = new ConcurrentHashMap<>();

    public static void save(Context context, List<AdvData> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        LAST.put(list.get(0).mid, new ArrayList<>(list));
    }

    public static List<AdvData> get(int mid) {
        List<AdvData> list = LAST.get(mid);
        return list != null ? list : new ArrayList<AdvData>();
    }
}
