package com.prirara.module.sdk.platform.ads.data;

import com.ntracecloud.multi.enter.PNativeAd;
import com.prirara.module.sdk.ad.BaseNativeAd;

/**
 * An ntrace native ad.
 */
public class NtraceAdResponse extends BaseNativeAd {
    public PNativeAd nativeAd;
}
