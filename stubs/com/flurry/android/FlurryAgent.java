// Stand-in for the Flurry SDK: only the members this app calls; no network ad is requested or shown.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    private static boolean sessionActive;

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
        sessionActive = true;
    }
}
