// Stand-in for the Parbat (CT) ad SDK: only the members this app calls; no network ad is requested or shown.
package com.parbat.ads.core;

import com.parbat.ads.vo.AdsNativeVO;

public interface CTAdEventListener {
    void onAdviewGotAdSucceed(CTNative ctNative);

    void onAdsVoGotAdSucceed(AdsNativeVO adsNativeVO);

    void onInterstitialLoadSucceed(CTNative ctNative);

    void onAdviewGotAdFail(CTNative ctNative);

    void onAdviewIntoLandpage(CTNative ctNative);

    void onStartLandingPageFail(CTNative ctNative);

    void onAdviewDismissedLandpage(CTNative ctNative);

    void onAdviewClicked(CTNative ctNative);

    void onAdviewClosed(CTNative ctNative);

    void onAdviewDestroyed(CTNative ctNative);
}
