package com.prirara.module.sdk.platform.ads.data;

import com.prirara.module.sdk.ad.BaseNativeAd;

/**
 * A Unity Ads video placement.
 */
public class NativeAd2 extends BaseNativeAd {
}
