// Stand-in for the AdTiming SDK: only the members this app calls; no network ad is requested or shown.
package com.adtiming.bean;

import java.util.List;

public class AdInfo {
    private String title;
    private String desc;
    private String callToActionText;
    private String iconUrl;
    private double starRating;
    private List<Img> imgs;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public double getStarRating() {
        return starRating;
    }

    public List<Img> getImgs() {
        return imgs;
    }
}
