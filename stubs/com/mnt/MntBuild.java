// Stand-in for the MNT ad SDK: only the members this app calls; no network ad is requested or shown.
package com.mnt;

import android.content.Context;

public class MntBuild {
    final String placementId;
    final int adType;
    final IAdListener listener;
    final int adsNum;
    final String[] creatives;

    private MntBuild(Builder builder) {
        placementId = builder.placementId;
        adType = builder.adType;
        listener = builder.listener;
        adsNum = builder.adsNum;
        creatives = builder.creatives;
    }

    public static class Builder {
        private final String placementId;
        private final int adType;
        private final IAdListener listener;
        private int adsNum = 1;
        private String[] creatives;

        public Builder(Context context, String placementId, int adType, IAdListener listener) {
            this.placementId = placementId;
            this.adType = adType;
            this.listener = listener;
        }

        public Builder setAdsNum(int adsNum) {
            this.adsNum = adsNum;
            return this;
        }

        public Builder setCreatives(String[] creatives) {
            this.creatives = creatives;
            return this;
        }

        public MntBuild build() {
            return new MntBuild(this);
        }
    }
}
