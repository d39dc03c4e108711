// Stand-in for the MNT ad SDK: only the members this app calls; no network ad is requested or shown.
package com.mnt;

public enum MntAdType {
    NATIVE(1), BANNER(2), INTERSTITIAL(3);

    private final int type;

    MntAdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
