// Stand-in for the Intowow SDK: only the members this app calls; no network ad is requested or shown.
package com.intowow.sdk;

import android.content.Context;

public class DisplayAd {
    public interface AdListener {
        void onLoaded(DisplayAd ad);

        void onError(DisplayAd ad, int errorCode);

        void onClicked(DisplayAd ad);
    }

    private AdListener adListener;
    private boolean videoAutoRepeat = true;

    public DisplayAd(Context context, String placement) {
    }

    public void setIsVideoAutoRepeat(boolean repeat) {
        this.videoAutoRepeat = repeat;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
