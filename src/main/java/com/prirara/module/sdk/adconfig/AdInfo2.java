/*
 * Defines one ad creative as read from JSON by Gson, with each field bound to a short key by
 * @SerializedName. It also implements Serializable and Cloneable so the same record can be stored
 * or duplicated. Most fields are plain strings read and written through getter/setter pairs.
 * getCount clamps its value on read, and copy/clone make a field-by-field duplicate.
 * AdLoader.applyCacheFlag flips the cache flag on instances taken from a cached config, so callers
 * can tell cached material from freshly loaded material.
 */
package com.prirara.module.sdk.adconfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 表示的数据Advert
 */
public class AdInfo2 implements Serializable, Cloneable {

    // 广告Id
    @SerializedName("adid")
    private String adid;

    // 第二id
    @SerializedName("adid2")
    private String adid2;

    // title
    @SerializedName("title")
    private String title;

    /**
     * Bound to the JSON key "des"; the Java name differs from the key, so renaming the field does
     * not change the wire format.
     */
    @SerializedName("des")
    private String description;

    /**
     * Bound to the JSON key "pkg".
     */
    @SerializedName("pkg")
    private String packageName;

    // 大小
    @SerializedName("size")
    private String size;

    /**
     * Bound to the JSON key "sc"; it is kept as a String and never parsed to a number in this
     * class.
     */
    @SerializedName("sc")
    private String screenshotCount;
    // Icon
    @SerializedName("icon")
    private String icon;
    // 大图
    @SerializedName("creatives")
    private String creatives;
    // developer
    @SerializedName("dev")
    private String developer;

    /**
     * Raw int from "openType"; this class gives no meaning to its values and defaults it to 0 when
     * the key is absent.
     */
    @SerializedName("openType")
    private int openType;

    /**
     * First open target, read from "openUrl"; openUrl2 is held separately and neither is chosen
     * between here.
     */
    @SerializedName("openUrl")
    private String openUrl;

    /**
     * Second open target, bound to "openUrl2".
     */
    @SerializedName("openUrl2")
    private String openUrl2;

    // 下载量
    @SerializedName("installs")
    private String installs;

    // 展示量
    @SerializedName("impr")
    private String impressions;

    // 自定义给的
    @SerializedName("c1")
    private String customOne;

    /**
     * Second free-form custom value, key "c2".
     */
    @SerializedName("c2")
    private String customTwo;

    /**
     * Third free-form custom value, key "c3".
     */
    @SerializedName("c3")
    private String customThree;

    // button name
    @SerializedName("btnName")
    private String buttonName;

    // 按钮上面的描述
    @SerializedName("btnDesc")
    private String buttonDesc;

    // 当前的数据是否是缓存进去的
    @SerializedName("isCache")
    private boolean cache;

    // 默认为 1
    @SerializedName("ptype")
    private int promoteType = 1;

    /** 点击回调 */
    @SerializedName("click_callback")
    private String clickCallback;

    /**
     * Read from "market_url" and exposed through getMarketUrl/setMarketUrl without any change.
     */
    @SerializedName("market_url")
    private String marketUrl;

    /**
     * Raw count from "cn"; it is stored unclamped, and only getCount limits it to the 0..9 range.
     */
    @SerializedName("cn")
    private int count;

    /** 间隔时间 */
    @SerializedName("interval")
    private int interval;

    /**
     * Int from "wait"; no unit is applied or checked in this class.
     */
    @SerializedName("wait")
    private int wait;

    /**
     * Int from "ctit"; it is passed through its accessors unchanged.
     */
    @SerializedName("ctit")
    private int clickToInstallTime;

    /**
     * The only public field and the only one without accessors, so callers read and write it
     * directly.
     */
    @SerializedName("fbprUrl")
    public String fbprUrl;
    // 评分
    @SerializedName("star")
    private String starLevel;
    // 解析方式
    @SerializedName("parserType")
    private int parserType;

    /**
     * Has no setter, so starLevel is filled only when the object is deserialized.
     */
    public String getStarLevel() {
        return starLevel;
    }

    /**
     * Like starLevel, it has no setter here and stays 0 unless the JSON supplies "parserType".
     */
    public int getParserType() {
        return parserType;
    }

    /**
     * Delegates to copy(), so a failed clone yields null instead of throwing
     * CloneNotSupportedException.
     */
    @Override
    public Object clone() {
        return copy();
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getAdid2() {
        return adid2;
    }

    public void setAdid2(String adid2) {
        this.adid2 = adid2;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getScreenshotCount() {
        return screenshotCount;
    }

    public void setScreenshotCount(String screenshotCount) {
        this.screenshotCount = screenshotCount;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCreatives() {
        return creatives;
    }

    public void setCreatives(String creatives) {
        this.creatives = creatives;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getOpenUrl2() {
        return openUrl2;
    }

    public void setOpenUrl2(String openUrl2) {
        this.openUrl2 = openUrl2;
    }

    public String getInstalls() {
        return installs;
    }

    public void setInstalls(String installs) {
        this.installs = installs;
    }

    public String getImpressions() {
        return impressions;
    }

    public void setImpressions(String impressions) {
        this.impressions = impressions;
    }

    public String getCustomOne() {
        return customOne;
    }

    public void setCustomOne(String customOne) {
        this.customOne = customOne;
    }

    public String getCustomTwo() {
        return customTwo;
    }

    public void setCustomTwo(String customTwo) {
        this.customTwo = customTwo;
    }

    public String getCustomThree() {
        return customThree;
    }

    public void setCustomThree(String customThree) {
        this.customThree = customThree;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getButtonDesc() {
        return buttonDesc;
    }

    public void setButtonDesc(String buttonDesc) {
        this.buttonDesc = buttonDesc;
    }

    /**
     * Returns false by default; AdLoader.applyCacheFlag sets it to true on materials served from
     * the memory or disk cache.
     */
    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public int getPromoteType() {
        return promoteType;
    }

    public void setPromoteType(int promoteType) {
        this.promoteType = promoteType;
    }

    public String getClickCallback() {
        return this.clickCallback;
    }

    public void setClickCallback(String clickCallback) {
        this.clickCallback = clickCallback;
    }

    public String getMarketUrl() {
        return this.marketUrl;
    }

    public void setMarketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }

    public int getCount() {
        // Clamps on read: a stored 12 returns 9, -3 returns 0 and 5 returns 5, while the field
        // itself keeps 12 or -3.
        return count > 9 ? 9 : count <= 0 ? 0 : count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public int getInterval() {
        return this.interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getWait() {
        return this.wait;
    }

    public void setWait(int wait) {
        this.wait = wait;
    }

    public int getClickToInstallTime() {
        return this.clickToInstallTime;
    }

    public void setClickToInstallTime(int clickToInstallTime) {
        this.clickToInstallTime = clickToInstallTime;
    }

    /**
     * Object.clone copies every field; all fields are Strings or primitives, so sharing the
     * immutable strings gives an independent object. The class implements Cloneable, so the clone
     * is expected to succeed, and any Throwable turns into null.
     */
    public AdInfo2 copy() {
        try {
            AdInfo2 copy = (AdInfo2) super.clone();
            return copy;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Calls Object.toString, so the output shows the class name and hash code, not the field
     * values.
     */
    @Override
    public String toString() {
        return super.toString();
    }


}
