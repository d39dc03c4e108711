package com.prirara.module.sdk.platform.ads.data;

import com.prirara.module.sdk.ad.BaseNativeAd;

/**
 * An MNT ad.
 */
public class GenericAdData extends BaseNativeAd {
}
