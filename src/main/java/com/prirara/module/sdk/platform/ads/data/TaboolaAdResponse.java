package com.prirara.module.sdk.platform.ads.data;

import com.taboola.android.TaboolaWidget;
import com.prirara.module.sdk.ad.BaseNativeAd;

/**
 * A Taboola widget.
 */
public class TaboolaAdResponse extends BaseNativeAd {
    public TaboolaWidget widget;
}
