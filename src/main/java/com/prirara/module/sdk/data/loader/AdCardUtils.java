package com.prirara.module.sdk.data.loader;

import com.prirara.module.sdk.ad.config.AdConfig;
import com.prirara.module.sdk.adloader.AdCache;
import com.prirara.module.sdk.data.config.PlacementConfig;

public class AdCardUtils {
    /** A placement config is overdue when there is none, or its cache time ran out. */
    public static boolean isOverdue(PlacementConfig config) {
        if (!(config instanceof AdConfig)) {
            return true;
        }
        return AdCache.isExpired((AdConfig) config);
    }
}
