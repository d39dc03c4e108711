package com.prirara.module.sdk.core.adconfig;

import java.io.Serializable;

/**
 * The fields an ad carries from the server config and its report state, shared by the ad data
 * that cards show.
 */
public class BaseAdvData implements Serializable, Cloneable {
    /** Network key (placement or unit id) the ad was loaded with. */
    public String key;
    public int type;
    public int openType;
    public String openUrl;
    public String openUrl2;
    public int parserType;
    public String c1;
    public String c2;
    public String c3;
    public String impr;
    public String impr2;
    public boolean isCache;
    public String fbprUrl;
    /** Package name and download url given by the placement. */
    public String p1;
    public String p2;
    /** Backup unit ids of a banner, tried when the primary fails. */
    public String backup;
    /** Set once the show, or the click, of this ad has been reported. */
    public boolean isReportShow;
    public boolean isReportClick;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
