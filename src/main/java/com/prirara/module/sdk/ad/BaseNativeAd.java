package com.prirara.module.sdk.ad;

import com.prirara.module.sdk.core.ad.BaseAd;

/**
 * Base of the native ads of the networks (Facebook, Google, MoPub, ...).
 */
public class BaseNativeAd extends BaseAd {
}
