package com.prirara.module.sdk.platform.ads.data;

import android.webkit.WebView;
import com.prirara.module.sdk.ad.BaseNativeAd;

/**
 * An html ad shown in a web view.
 */
public class WebAdData extends BaseNativeAd {
    public WebView webView;
}
