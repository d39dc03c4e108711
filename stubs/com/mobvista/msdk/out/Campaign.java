// Stand-in for the Mobvista SDK: only the members this app calls; no network ad is requested or shown.
package com.mobvista.msdk.out;

public class Campaign {
    private String packageName;
    private String appName;
    private String appDesc;
    private String iconUrl;
    private String imageUrl;
    private double rating;

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getRating() {
        return rating;
    }
}
