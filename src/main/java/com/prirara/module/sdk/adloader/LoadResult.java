/*
 * Pairs an AdConfig with the status AdLoader sets: 1 from requestAds, 2 from the memory cache, 3
 * from the disk cache.
 */
package com.prirara.module.sdk.adloader;

import com.prirara.module.sdk.ad.config.AdConfig;

public class LoadResult {

    public AdConfig config;
    public int status;

    public LoadResult(AdConfig config, int status) {
        this.config = config;
        this.status = status;
    }


}
