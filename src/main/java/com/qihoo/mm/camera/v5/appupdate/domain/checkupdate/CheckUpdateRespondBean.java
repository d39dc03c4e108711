/*
 * Immutable result of a check-update request. It holds the update details from the server reply,
 * plus network-type flags decoded from the reply's Up_net mask.
 */
package com.qihoo.mm.camera.v5.appupdate.domain.checkupdate;

public class CheckUpdateRespondBean {

    public final String result; // non-upgrade=不升级
    public final String appid;
    public final String upVercode;
    public final String downloadUrl;
    public final String md5;
    /**
     * SILENT or UN_SILENT. An unknown or missing Up_type code falls back to UN_SILENT.
     */
    public final UpdateType upType;
    /**
     * FORCE or UN_FORCE. An unknown or missing Up_flag code falls back to UN_FORCE.
     */
    public final UpdateFlag upFlag;
    /**
     * Raw integers taken from Up_day and Up_freq. Each is 0 when its key is missing.
     */
    public final int upDay;
    public final int upFreq;
    public final String description;
    /**
     * Kept as the text the reply sent. It is not converted to a number.
     */
    public final String size;
    public final String upVer;
    /**
     * Each flag is true only when its matching Up_net bit was set in the reply.
     */
    public final boolean showIn2G;
    public final boolean showIn3G;
    public final boolean showIn4G;
    public final boolean showInWifi;
    public final boolean showInUnknow;



    /**
     * Full constructor, used by the parser for replies that carry update details. Values are
     * stored exactly as given, with no checks.
     */
    public CheckUpdateRespondBean(String result, String appid, String upVercode,
                                  String downloadUrl, String md5, UpdateType upType,
                                  UpdateFlag upFlag, int upDay, int upFreq, String description,
                                  String size, String upVer, boolean showIn2G, boolean showIn3G,
                                  boolean showIn4G, boolean showInWifi, boolean showInUnknow) {

        this.result = result;
        this.appid = appid;
        this.upVercode = upVercode;
        this.downloadUrl = downloadUrl;
        this.md5 = md5;
        this.upType = upType;
        this.upFlag = upFlag;
        this.upDay = upDay;
        this.upFreq = upFreq;
        this.description = description;
        this.size = size;
        this.upVer = upVer;
        this.showIn2G = showIn2G;
        this.showIn3G = showIn3G;
        this.showIn4G = showIn4G;
        this.showInWifi = showInWifi;
        this.showInUnknow = showInUnknow;
    }

    /**
     * Sets every field except result to an empty, zero, false, non-silent or non-forcing default,
     * so callers can read any field without a null check. The parser calls it with non-upgrade
     * both for that result and for JSON it cannot parse.
     */
    public CheckUpdateRespondBean(String nonUpdate) {
        this.result = nonUpdate;
        this.appid = "";
        this.upVercode = "";
        this.downloadUrl = "";
        this.md5 = "";
        this.upType = UpdateType.UN_SILENT;
        this.upFlag = UpdateFlag.UN_FORCE;
        this.upDay = 0;
        this.upFreq = 0;
        this.description = "";
        this.size = "";
        this.upVer = "";
        this.showIn2G = false;
        this.showIn3G = false;
        this.showIn4G = false;
        this.showInWifi = false;
        this.showInUnknow = false;
    }

    @Override
    public String toString() {
        return "CheckUpdateRespondBean{" +
                "result='" + result + '\'' +
                ", appid='" + appid + '\'' +
                ", upVercode='" + upVercode + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", md5='" + md5 + '\'' +
                ", upType=" + upType +
                ", upFlag=" + upFlag +
                ", upDay=" + upDay +
                ", upFreq=" + upFreq +
                ", description='" + description + '\'' +
                ", size='" + size + '\'' +
                ", upVer='" + upVer + '\'' +
                ", showIn2G=" + showIn2G +
                ", showIn3G=" + showIn3G +
                ", showIn4G=" + showIn4G +
                ", showInWifi=" + showInWifi +
                ", showInUnknow=" + showInUnknow +
                '}';
    }
}
