// Stand-in for the MNT ad SDK: only the members this app calls; no network ad is requested or shown.
package com.mnt;

public class Ad {
    public static final String AD_CREATIVE_SIZE_1200x627 = "1200x627";
    private String title;
    private String description;
    private String icon;
    private String creative;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getCreative() {
        return creative;
    }
}
