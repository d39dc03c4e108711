package com.prirara.module.sdk.platform.ads.data;

import com.prirara.module.sdk.ad.BaseNativeAd;

/**
 * A real-time ad answered by the ad server.
 */
public class AdResponse extends BaseNativeAd {

    public String des;
    public String size;
    public String ratingScale;
    public String openType;
    public String parserType;
    public String btnDesc;
    public String extra1;
    public String extra2;
    public String extra3;
    public String impr;
    public String impr2;
    /** The rating as the server wrote it; parsed when shown. */
    public String rating;
}
