package com.qihoo.adv.session;

import com.qihoo.adv.interstitial.AdCacheManager;

/**
 * The ad session of a save-result page: when the save is done, the result interstitial that the
 * editing screen readied is shown; when the page goes, the result interstitials still waiting are
 * dropped.
 */
public class AdSession {
    private static final AdSession INSTANCE = new AdSession();

    public static AdSession getInstance() {
        return INSTANCE;
    }

    /** Shows one ready result interstitial; false when none is ready or allowed yet. */
    public boolean start() {
        return AdCacheManager.getInstance().popReadyAd();
    }

    public void end() {
        AdCacheManager.getInstance().removeSpecialAds();
    }
}
