// Stand-in for the DU ad SDK (its obfuscated names kept as the app calls them): only the members this app calls; no network ad is requested or shown.
package com.duapps.ad.base;

import android.content.Context;

public class a {
    /** Takes the placement config (json); nothing to keep without the SDK. */
    public static void a(Context context, String config) {
    }
}
