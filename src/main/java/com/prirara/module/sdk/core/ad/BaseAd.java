package com.prirara.module.sdk.core.ad;

import android.view.View;

import com.meldabex.adv.help.entity.AdvData;
import com.prirara.module.sdk.AdListener;
import com.prirara.module.sdk.ad.AdContract;

import java.util.List;

/**
 * A loaded ad of one network: the texts and images it brought, and the handle the ad data forwards
 * to. Subclasses wrap the network's own ad object.
 */
public class BaseAd implements AdContract.NativeAdHandle {
    /** Default time a loaded ad may be shown: 1 hour. */
    private static final long CACHE_TIME = 60 * 60 * 1000;

    public long responseTime;
    public String key;
    public String title;
    public String desc;
    public String icon;
    public String creatives;
    public String btnName;
    public float rating;
    public String pkg;
    public int type;
    public String openUrl;
    public boolean isAdClicked;
    protected View adView;
    protected AdListener adListener;

    @Override
    public void registerView(View adView, List<View> views) {
        this.adView = adView;
    }

    @Override
    public void unregisterView(View adView) {
        if (this.adView == adView) {
            this.adView = null;
        }
    }

    @Override
    public Object getNativeAd() {
        return null;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void setAdView(View adView) {
        this.adView = adView;
    }

    @Override
    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    @Override
    public void showAd(int mid) {
    }

    @Override
    public void destroyAd(int mid) {
        adView = null;
        adListener = null;
    }

    @Override
    public void handleClick(View view) {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    @Override
    public boolean isBannerAd() {
        return false;
    }

    @Override
    public boolean isNativeAd() {
        return false;
    }

    @Override
    public long getCacheTime() {
        return CACHE_TIME;
    }

    /** True once the ad is older than its cache time. */
    public boolean isExpired() {
        return System.currentTimeMillis() - responseTime > getCacheTime();
    }

    /** Copies what the ad brought into the ad data a card shows. */
    public void convert(AdvData data) {
        data.key = key;
        data.title = title;
        data.des = desc;
        data.icon = icon;
        data.creatives = creatives;
        data.btnName = btnName;
        data.starLevel = rating;
        data.pkg = pkg;
        if (openUrl != null) {
            data.openUrl = openUrl;
        }
    }
}
