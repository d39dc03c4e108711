/*
 * Holds one ad's metadata (ids, channel, display text, store info, banner styling) and wraps a
 * native ad handle that view registration, display, clicks and teardown are forwarded to. Each
 * forwarding method first checks the handle for null. So before setNativeAd is called, or after
 * destroyAd clears the handle, the view calls do nothing and the getters return null or false.
 * clone keeps the metadata but nulls the handle, every transient ad object and both banner fields,
 * so the copy refers to none of the original's ad objects.
 */
package com.meldabex.adv.help.entity;

import android.view.View;

import com.Pinkamena;
import com.facebook.ads.NativeAd;
import com.prirara.module.sdk.AdListener;
import com.prirara.module.sdk.ad.AdContract;
import com.prirara.module.sdk.bean.BannerBackground;
import com.prirara.module.sdk.core.adconfig.BaseAdvData;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.prirara.module.sdk.view.background.BannerData;
import com.meldabex.adv.help.nativead.FbNativeAd;
import com.meldabex.adv.help.nativead.GpNativeAd;
import com.meldabex.adv.help.nativead.MoPubNativeAd;
import com.meldabex.adv.help.nativead.MobNativeAd;
import com.meldabex.adv.help.nativead.ParbatNativeAd;
import com.meldabex.adv.help.nativead.VkNativeAd;

import java.util.List;

/**
 * 广告数据
 */
public final class AdvData extends BaseAdvData implements AdContract.AdHolder {

    //adid
    public String adid;
    /**
     * 渠道
     */
    public int sid = 0;
    /**
     * 备用渠道
     */
    public int backupSid = 0;

    /**
     * Native广话
     */
    @Deprecated
    public transient VkNativeAd vkAd;
    @Deprecated
    public transient ParbatNativeAd parbatAd;
    @Deprecated
    public transient MobNativeAd mobAd;
    /**
     * The SDK ad objects are transient, so Java serialization of this record skips them; clone
     * also resets them.
     */
    public transient GpNativeAd googleAd;
    public transient NativeAd nativeAd = null;
    public transient FbNativeAd fbNativeAd = null;
    public transient MoPubNativeAd moPubNative;

    /**
     * Every AdContract call below is forwarded to this handle. It is set by setNativeAd, cleared
     * by destroyAd and null in every clone, so until it is set those calls do nothing or return
     * null or false.
     */
    private transient AdContract.NativeAdHandle adDelegate;
    public String btnName;

    public String btnDesc;

    /**
     * 是后台获取的广告数据 而不是 内置命中
     */
    public boolean hasStraightOff = false;

    /**
     * 是否为实时后台
     */
    public boolean hasRealTime = false;

    private String uniqueId;

    private SlotConfig source;

    //是否全屏广告
    public int full;

    /**
     * 和滑动有关，0或1
     */
    public static final int DRAG_DEFAULT = 0;
    public static final int DRAG_SHOW_ALL = 1;
    public int drag;

    public int pid;
    public int ctit;
    public int cn;

    public int mid;

    public int mp;//封面图样式
    public String icon;//图标url
    public String title;//标题
    public String des;//描述
    public String adid2;//广告id2
    public String creatives;//图片url

    public float starLevel;//评分
    public int tg;//广告类型
    public String from;//广告来源

    public String pkg;//包名
    public String installs;//安装量
    public int tp;
    public String market_url;//googleplay链接

    //广告背景样式数据
    public BannerBackground banner;
    /**
     * Neither banner field is transient, yet clone resets both to null.
     */
    public BannerData background;

    public String click_callback;

    public String install;//inapp安装跳转
    public String dev;//开发人员
    public String size;//包大小
    public int cct;

    /**
     * 将广告View关联到Activity上
     */
    @Override
    public void registerView(View adv, List<View> views) {
        if (adDelegate != null) {
            adDelegate.registerView(adv, views);
        }
    }

    /**
     * 从Activity上移除广告
     */
    @Override
    public void unregisterView(View adv) {
        if (adDelegate != null) {
            adDelegate.unregisterView(adv);
        }
    }

    /**
     * 获取Native Ad Object
     */
    @Override
    public Object getNativeAd() {
        return adDelegate != null ? adDelegate.getNativeAd() : null;
    }

    /**
     * 设置Native Ad Object
     */
    public void setNativeAd(AdContract.NativeAdHandle nativeAd) {
        // Replaces any earlier handle without destroying it, so call destroyAd first if one may
        // already be set.
        this.adDelegate = nativeAd;
    }

    /**
     * 获取广告View
     */
    @Override
    public View getAdView() {
        return adDelegate != null ? adDelegate.getAdView() : null;
    }

    /**
     * 设置Ad View
     */
    @Override
    public void setAdView(View adView) {
        if (adDelegate != null) {
            adDelegate.setAdView(adView);
        }
    }

    /**
     * 设置广告回调
     */
    @Override
    public void setAdListener(AdListener listener) {
        // A null listener is ignored, so this cannot clear a listener; destroyAd clears it by
        // calling the handle with null directly.
        if (adDelegate != null && listener != null) {
            adDelegate.setAdListener(listener);
        }
    }

    @Override
    public void showAd() {
        // Does nothing when no handle is set, including after destroyAd.
        if (adDelegate != null) {
            AdContract.NativeAdHandle delegate = adDelegate;
            int mid = this.mid;
            Pinkamena.DianePie();
        }
    }

    @Override
    public void destroyAd() {
        if (adDelegate != null) {
            // The listener is detached before the handle is destroyed with this record's mid. The
            // handle is then dropped, so a second destroyAd and all later forwarding calls do
            // nothing.
            adDelegate.setAdListener(null);
            adDelegate.destroyAd(mid);
            adDelegate = null;
        }
    }

    /**
     * 处理广告点击
     */
    @Override
    public void handleClick(View view) {
        if (adDelegate != null) {
            adDelegate.handleClick(view);
        }
    }

    @Override
    public String toString() {
        // openUrl comes from BaseAdvData; the handle and ad objects are not printed.
        return "AdvData [adid=" + adid + ", mid=" + mid + ", pid=" + pid
                + ", sid=" + sid + ", title=" + title + ", openUrl="
                + openUrl + "]";
    }

    public String getKey() {
        // Joins mid, pid, sid, adid and title, so two records with equal values in all five fields
        // get the same key whatever their handles.
        String key = "mid=" + mid + " pid=" + pid + " sid=" + sid + "adid" + adid + " title=" + title;
        return key;
    }

    @Override
    public boolean isBannerAd() {
        // False whenever no handle is set.
        return adDelegate != null && adDelegate.isBannerAd();
    }

    @Override
    public AdvData clone() {
        try {
            // super.clone copies every field, so the lines below reset the live ad objects and
            // banner data. The copy keeps only metadata and has no handle until setNativeAd is
            // called on it.
            AdvData clone = (AdvData) super.clone();
            clone.adDelegate = null;
            clone.nativeAd = null;
            clone.fbNativeAd = null;
            clone.googleAd = null;
            clone.moPubNative = null;
            clone.vkAd = null;
            clone.parbatAd = null;
            clone.mobAd = null;
            clone.banner = null;
            clone.background = null;
            return clone;
        } catch (Throwable e) {
            // Any failure is printed and null is returned, so callers must check the result.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * SlotConfig 的唯一ID
     */
    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public SlotConfig getSource() {
        return source;
    }

    public void setSource(SlotConfig source) {
        this.source = source;
    }
}
