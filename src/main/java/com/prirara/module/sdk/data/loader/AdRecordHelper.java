package com.prirara.module.sdk.data.loader;

import com.prirara.module.sdk.adconfig.AdInfo2;
import com.prirara.module.sdk.data.config.PlacementConfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which direct ads were requested, and which of their packages are already installed.
 */
public class AdRecordHelper {
    private static final Set<String> INSTALLED = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> REQUESTED = Collections.synchronizedSet(new HashSet<String>());

    public static void recordConfig(PlacementConfig config) {
        if (config == null) {
            return;
        }
        for (AdInfo2 info : config.getAdInfoList()) {
            if (info != null && INSTALLED.contains(info.getPackageName())) {
                info.setOpenUrl(null);
            }
        }
    }

    public static void recordInstalled(String pkg, String adid) {
        if (pkg != null) {
            INSTALLED.add(pkg);
        }
    }

    public static void recordRequest(int mid, String adid) {
        REQUESTED.add(mid + ":" + adid);
    }

    public static boolean isRequested(int mid, String adid) {
        return REQUESTED.contains(mid + ":" + adid);
    }
}
