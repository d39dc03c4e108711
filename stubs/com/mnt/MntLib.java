// Stand-in for the MNT ad SDK: only the members this app calls; no network ad is requested or shown.
package com.mnt;

public class MntLib {
    /** No network here: the load ends at once with no fill. */
    public static void load(MntBuild build) {
        if (build.listener != null) {
            build.listener.onAdError("no fill");
        }
    }
}
