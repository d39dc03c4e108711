// Stand-in for the Parbat (CT) ad SDK: only the members this app calls; no network ad is requested or shown.
package com.parbat.ads.core;

import android.content.Context;

public class CTService {
    /** No network here: the request ends at once with no ad. */
    public static void getAdvanceNative(String slotId, Context context, CTImageRatioType ratio, CTAdEventListener listener) {
        listener.onAdviewGotAdFail(null);
    }
}
