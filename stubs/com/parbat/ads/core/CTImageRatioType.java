// Stand-in for the Parbat (CT) ad SDK: only the members this app calls; no network ad is requested or shown.
package com.parbat.ads.core;

public enum CTImageRatioType {
    RATIO_1_TO_1, RATIO_19_TO_10
}
