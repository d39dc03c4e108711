package com.prirara.module.ads.helper;

import com.meldabex.adv.help.entity.AdvData;
import com.prirara.module.ads.card.AdViewBinder;

public class AdTypeHelper {
    /** Ads whose network draws its own AdChoices mark get no complaint icon. */
    public static boolean isComplainHidden(AdvData data) {
        return AdViewBinder.isSid1Ad(data) || AdViewBinder.isGoogleAd(data);
    }

    /** Direct (server) ads are clicked on their title; others on the whole card. */
    public static boolean isTitleClickView(AdvData data) {
        return data.hasStraightOff;
    }
}
