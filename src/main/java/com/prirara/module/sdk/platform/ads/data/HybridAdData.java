package com.prirara.module.sdk.platform.ads.data;

import com.prirara.module.sdk.ad.BaseNativeAd;

/**
 * An Intowow display ad.
 */
public class HybridAdData extends BaseNativeAd {
}
