// Stand-in for the DU ad SDK (its obfuscated names kept as the app calls them): only the members this app calls; no network ad is requested or shown.
package com.duapps.ad;

public class a_2 {
    private final int code;

    public a_2(int code) {
        this.code = code;
    }

    /** The error code. */
    public int a() {
        return code;
    }
}
