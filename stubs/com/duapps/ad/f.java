// Stand-in for the DU ad SDK (its obfuscated names kept as the app calls them): only the members this app calls; no network ad is requested or shown.
package com.duapps.ad;

import android.content.Context;

public class f {
    private c listener;

    public f(Context context, int pid) {
    }

    /** Sets the listener. */
    public void a(c listener) {
        this.listener = listener;
    }

    /** Loads: no network here, so it ends at once with no fill (code 1001). */
    public void c() {
        if (listener != null) {
            listener.onError(this, new a_2(1001));
        }
    }

    /** Title. */
    public String e() {
        return null;
    }

    /** Description. */
    public String f() {
        return null;
    }

    /** Icon url. */
    public String g() {
        return null;
    }

    /** Image url. */
    public String h() {
        return null;
    }

    /** Rating. */
    public float i() {
        return 0;
    }

    /** Call-to-action text. */
    public String j() {
        return null;
    }
}
