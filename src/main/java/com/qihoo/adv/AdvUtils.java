package com.qihoo.adv;

import com.meldabex.adv.help.entity.AdvData;

import java.util.List;

/**
 * Helpers for the ad data the screens hold.
 */
public class AdvUtils {
    /** Destroys each ad's network object and empties the list. */
    public static void clearAdvList(List<AdvData> list) {
        if (list == null) {
            return;
        }
        for (AdvData data : list) {
            if (data != null) {
                data.destroyAd();
            }
        }
        list.clear();
    }

    /** Ads of source 3 (Google native) carry their own ad view. */
    public static boolean isSidThree(AdvData data) {
        return data != null && data.sid == 3;
    }

    /** Ads of source 33 (Google native express) carry their own ad view. */
    public static boolean isSidThirtyThree(AdvData data) {
        return data != null && data.sid == 33;
    }
}
