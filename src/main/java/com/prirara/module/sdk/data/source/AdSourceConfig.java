package com.prirara.module.sdk.data.source;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-placement settings the ad server sends through ConfigHandler: how long to wait for a
 * placement's sources, which placements are blocked, and which are SDK or locker requests.
 */
public class AdSourceConfig {
    private static final AdSourceConfig INSTANCE = new AdSourceConfig();
    private final Map<Integer, Integer> timeouts = new ConcurrentHashMap<>();
    private final Set<Integer> blocked = Collections.synchronizedSet(new HashSet<Integer>());
    private final Set<Integer> sdk = Collections.synchronizedSet(new HashSet<Integer>());
    private final Set<Integer> locker = Collections.synchronizedSet(new HashSet<Integer>());

    public static AdSourceConfig getInstance() {
        return INSTANCE;
    }

    /** Seconds to wait for a placement's sources; 0 when none is set. */
    public int getTimeout(int mid) {
        Integer t = timeouts.get(mid);
        return t != null ? t : 0;
    }

    public boolean isBlocked(Context context, int mid) {
        return blocked.contains(mid);
    }

    public boolean isSdkRequest(int pid) {
        return sdk.contains(pid);
    }

    public boolean isLockerRequest(int pid) {
        return locker.contains(pid);
    }

    /** {"timeouts":{"mid":seconds}, "blocked":[mid], "sdk":[pid], "locker":[pid]} */
    public void update(JSONObject json) {
        JSONObject t = json.optJSONObject("timeouts");
        if (t != null) {
            timeouts.clear();
            Iterator<String> keys = t.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                try {
                    timeouts.put(Integer.parseInt(k), t.optInt(k));
                } catch (NumberFormatException e) {
                }
            }
        }
        fill(blocked, json.optJSONArray("blocked"));
        fill(sdk, json.optJSONArray("sdk"));
        fill(locker, json.optJSONArray("locker"));
    }

    private static void fill(Set<Integer> set, JSONArray array) {
        if (array == null) {
            return;
        }
        set.clear();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.optInt(i));
        }
    }
}
