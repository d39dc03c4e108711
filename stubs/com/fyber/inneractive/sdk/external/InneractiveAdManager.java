// Stand-in for the Fyber (Inneractive) SDK: only the members this app calls; no network ad is requested or shown.
package com.fyber.inneractive.sdk.external;

import android.content.Context;

public class InneractiveAdManager {
    private static String appId;

    public static void initialize(Context context, String id) {
        appId = id;
    }

    public static void destroy() {
        appId = null;
    }
}
