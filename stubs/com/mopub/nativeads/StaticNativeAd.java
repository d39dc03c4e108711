// Stand-in for the MoPub SDK: only the members this app calls; no network ad is requested or shown.
package com.mopub.nativeads;

import android.view.View;

public class StaticNativeAd {
    private String privacyInformationIconClickThroughUrl;
    private String privacyInformationIconImageUrl;

    public void recordImpression(View view) {
    }

    public void handleClick(View view) {
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return privacyInformationIconClickThroughUrl;
    }

    public String getPrivacyInformationIconImageUrl() {
        return privacyInformationIconImageUrl;
    }
}
