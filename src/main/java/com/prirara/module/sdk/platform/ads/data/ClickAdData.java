package com.prirara.module.sdk.platform.ads.data;

import com.prirara.module.sdk.ad.BaseNativeAd;

/**
 * A MobPower ad.
 */
public class ClickAdData extends BaseNativeAd {
}
