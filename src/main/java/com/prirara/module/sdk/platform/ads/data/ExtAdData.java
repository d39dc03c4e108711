package com.prirara.module.sdk.platform.ads.data;

import com.prirara.module.sdk.ad.BaseNativeAd;

/**
 * A Fyber (Inneractive) ad.
 */
public class ExtAdData extends BaseNativeAd {
}
