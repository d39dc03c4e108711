/*
 * Turns the onAdLoaded, onError and onClick callbacks it implements into the app listener's
 * loaded, failed and clicked events. The constructor records the start time and reports the
 * request. On load, the ad object and the values read from it are stored in one DuAdData, which is
 * reused for the click report.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;

import com.duapps.ad.a_2;
import com.duapps.ad.c;
import com.duapps.ad.f;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.prirara.module.sdk.platform.ads.data.DuAdData;

public class DuAdCallback implements c, AdAdapter {
    private final long startTime;
    private final SlotConfig keyProvider;
    private final AdConfig<BaseAd> listener;
    private Context context;
    /**
     * One data object per request; it is created with the adapter and filled on load.
     */
    private DuAdData adData = new DuAdData();

    public DuAdCallback(Context context, AdConfig<BaseAd> listener) {
        this.context = context;
        this.listener = listener;
        keyProvider = listener.getSource();
        startTime = System.currentTimeMillis();
        if (listener.getListener() != null) {
            listener.getListener().onAdRequested(context, listener);
        }
    }

    @Override
    public void onAdLoaded(f ad) {
        adData.responseTime = System.currentTimeMillis();
        adData.key = keyProvider.getSelectedValue();
        adData.nativeAd = ad;
        adData.title = ad.e();
        adData.desc = ad.f();
        adData.btnName = ad.j();
        adData.icon = ad.g();
        adData.creatives = ad.h();
        adData.rating = ad.i();
        if (listener.getListener() != null) {
            listener.getListener().onAdLoaded(context, listener, adData, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onError(f ad, a_2 adError) {
        if (listener.getListener() != null) {
            // Failures pass a code taken from the error argument, along with the milliseconds
            // since construction.
            listener.getListener().onAdLoadFailed(context, listener, adError.a(), System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onClick(f ad) {
        // The click is reported with the same DuAdData filled on load.
        if (listener.getListener() != null) {
            listener.getListener().onAdClicked(context, listener, adData);
        }
    }
}
