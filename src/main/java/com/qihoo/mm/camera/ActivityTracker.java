package com.qihoo.mm.camera;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the live instances of each screen, by simple class name, from their onCreate and onDestroy.
 */
public class ActivityTracker {
    private static final Map<String, Integer> LIVE = new HashMap<String, Integer>();

    public static synchronized void onActivityCreated(String name, int classHash) {
        Integer count = LIVE.get(name);
        LIVE.put(name, count == null ? 1 : count + 1);
    }

    public static synchronized void onActivityDestroyed(String name, int classHash) {
        Integer count = LIVE.get(name);
        if (count == null || count <= 1) {
            LIVE.remove(name);
        } else {
            LIVE.put(name, count - 1);
        }
    }

    /** Whether a screen of this class is alive (created and not yet destroyed). */
    public static synchronized boolean isRunning(Class<?> activityClass) {
        return LIVE.containsKey(activityClass.getSimpleName());
    }
}
