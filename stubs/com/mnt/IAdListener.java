// Stand-in for the MNT ad SDK: only the members this app calls; no network ad is requested or shown.
package com.mnt;

public interface IAdListener {
    void onAdLoadFinish(Object ads);

    void onAdError(String error);

    void onAdClicked(Ad ad);
}
