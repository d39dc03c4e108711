package com.prirara.module.sdk.bean;

import com.google.gson.annotations.SerializedName;
import com.prirara.module.sdk.ad.config.AdTextInfo;
import com.prirara.module.sdk.adconfig.AdInfo2;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.prirara.module.sdk.adconfig.SlotRules;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.view.background.BannerData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One ad position of a placement as the ad server configures it: its sources (slots) in order, its
 * material, banner settings, and, once a source filled it, what was loaded.
 */
public class AdvInfo implements Serializable, Cloneable {
    /** Position id; 0 or less turns the position off. */
    @SerializedName("pid")
    private int showCount;
    @SerializedName("tp")
    private int clickCount;
    @SerializedName("tg")
    private int totalCount;
    @SerializedName("mp")
    private int failedCount;
    @SerializedName("drag")
    private int status;
    @SerializedName("full")
    private int adType;
    @SerializedName("layout")
    private int layoutType;
    @SerializedName("pkg")
    private String packageName;
    @SerializedName("url")
    private String downloadUrl;
    @SerializedName("key")
    private String key;
    @SerializedName("sources")
    private List<SlotConfig> subItems = new ArrayList<>();
    @SerializedName("material")
    private AdInfo2 primaryMaterial;
    @SerializedName("backupSid")
    public int backupSid;
    @SerializedName("backup")
    public String backup;
    @SerializedName("banner")
    public BannerBackground banner;
    @SerializedName("background")
    public BannerData background;
    @SerializedName("text")
    public AdTextInfo textInfo;
    @SerializedName("straightOff")
    public AdInfo2 straightOffInfo;
    /** Click tracker handed to the banner service with the first ad of a placement. */
    @SerializedName("clickTracker")
    public BannerData clickTracker;

    /** Material picked for a direct (server) ad. */
    public transient AdInfo2 adInfo;
    public transient SlotRules template;
    public transient int type;
    public transient int advIndex;
    private transient int sourceType;
    private transient String targetUrl;
    private transient String iconUrl;
    private transient SlotConfig extraData;
    private transient BaseAd loadType;

    public int getShowCount() {
        return showCount;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public int getStatus() {
        return status;
    }

    public int getAdType() {
        return adType;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getKey() {
        return key;
    }

    public List<SlotConfig> getSubItems() {
        return subItems != null ? subItems : new ArrayList<SlotConfig>();
    }

    /** The material of a direct ad; setting it also makes it the ad's picked material. */
    public AdInfo2 getPrimaryMaterial() {
        return primaryMaterial;
    }

    public void setPrimaryMaterial(AdInfo2 primaryMaterial) {
        this.primaryMaterial = primaryMaterial;
        this.adInfo = primaryMaterial;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public SlotConfig getExtraData() {
        return extraData;
    }

    public void setExtraData(SlotConfig extraData) {
        this.extraData = extraData;
    }

    /** The network ad that a source loaded for this position, if any. */
    public BaseAd getLoadType() {
        return loadType;
    }

    public void setLoadType(BaseAd loadType) {
        this.loadType = loadType;
    }

    /** A copy whose slots and material can be changed without touching this one. */
    public AdvInfo copy() {
        try {
            AdvInfo copy = (AdvInfo) super.clone();
            copy.subItems = new ArrayList<>();
            for (SlotConfig slot : getSubItems()) {
                copy.subItems.add(slot.copy());
            }
            if (primaryMaterial != null) {
                copy.primaryMaterial = primaryMaterial.copy();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
