// Stand-in for the AdTiming SDK: only the members this app calls; no network ad is requested or shown.
package com.adtiming.bean;

public class Img {
    private String url;

    public String getUrl() {
        return url;
    }
}
