package com.prirara.module.sdk.platform.ads.data;

import com.prirara.module.sdk.ad.BaseNativeAd;

/**
 * A Flurry ad, named by its key.
 */
public class KeyedAdData extends BaseNativeAd {
}
