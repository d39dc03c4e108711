package com.prirara.module.sdk.platform.ads.data;

import com.duapps.ad.f;
import com.prirara.module.sdk.ad.BaseNativeAd;

/**
 * A DU native ad.
 */
public class DuAdData extends BaseNativeAd {
    public f nativeAd;
}
