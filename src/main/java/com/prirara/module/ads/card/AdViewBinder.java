/*
 * Ties ad views to the AdvData kept in their R.id.tag_ads tag, registers and unregisters them, and
 * routes clicks by the ad's sid. onAdClicked sends the click report through AdReporter before
 * dispatching, so the report is sent even for sids whose dispatch does nothing. bindAdView and
 * bindPrivacyIcon are package helpers used by AdvCardFactory and AdvViewDecorator. The isXxxAd
 * predicates are sid checks that tolerate null and are shared with those classes.
 */
package com.prirara.module.ads.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.Pinkamena;
import com.prirara.module.ads.AdsLogTags;
import com.prirara.module.ads.R;
import com.prirara.module.ads.utils.ViewHelper;
import com.prirara.module.kit.tools.SystemKit;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.util.Drawables;

import java.util.List;

/**
 * <i>负责管理对广告view、广告数据之间的绑定并负责清理资源</i>
 *
 */
public class AdViewBinder implements AdsLogTags {
    /**
     * 以广告view上的AdvData tag注册广告view
     */
    public static void registerAdView(View target, List<View> views) {
        // A view without an AdvData tag is ignored silently; views is handed to the ad unchanged
        // as its list of child views.
        Object tag = target.getTag(R.id.tag_ads);
        if (tag != null && tag instanceof AdvData) {
            AdvData adv = (AdvData) tag;
            adv.registerView(target, views);
        }
    }

    /**
     * 取消广告view的注册
     */
    public static void unbindAdView(View root) {
        // 当前如果锁定则不移除
        if (SystemKit.isKeyguardLocked(root.getContext())) {
            return;
        }

        // Returning early while locked leaves both the watcher and the registration in place; only
        // a later call made while unlocked releases them.
        Object tag = root.getTag(R.id.tag_ads);
        if (tag != null && tag instanceof AdvData) {
            AdvData advData = (AdvData) tag;
            unregisterAdTree(root, advData);
        }
    }

    static void unregisterAdTree(View root, AdvData advData) {
        // The visibility watcher stored under R.id.tag_view_tree is unbound first, then the ad
        // drops its view. With no watcher, the unregister step still runs.
        AdVisibilityWatcher watcher = (AdVisibilityWatcher) ViewHelper.getViewTag(root, R.id.tag_view_tree);
        if (watcher != null) {
            watcher.unbind();
        }

        advData.unregisterView(root);
    }

    public static void onAdClicked(Context context, AdvData adv, View child, View view) {
        AdReporter.reportClick(context, adv);

        dispatchAdClick(adv, child, view);
    }

    private static void dispatchAdClick(AdvData adv, View child, View view) {
        // sids 0, 2 and 100 open the ad through AdvDataHelper, and 27 and 41 let the ad handle the
        // tapped child. The listed group does nothing here. Any other sid opens only when
        // hasRealTime is set, so sid 5 without hasRealTime gets nothing beyond the click report
        // already sent.
        switch (adv.sid) {
            case 0:
            case 2:
            case 100:
                AdvDataHelper.openAdv(adv);
                break;
            case 1:
            case 3:
            case 7:
            case 8:
            case 16:
            case 29:
            case 34:
            case 40:
            case 42:
            case 43:
                // 此处不处理
                break;
            case 27:
                adv.handleClick(child);
                break;
            case 41:
                adv.handleClick(child);
                break;
            default:
                if (adv.hasRealTime) {
                    //其他平台实时接口
                    AdvDataHelper.openAdv(adv);
                }
                break;
        }
    }

    static void bindPrivacyIcon(final Context context, final AdvData data, final ImageView imageView) {
        if (imageView == null || imageView.getContext() == null) {
            return;
        }

        // The data must carry moPubNative and its baseNativeAd; AdvViewDecorator calls this only
        // for sid 27 ads.
        final String clickThroughUrl = data.moPubNative.baseNativeAd.getPrivacyInformationIconClickThroughUrl();

        // With no click-through URL the icon's drawable and listener are cleared and the view is
        // hidden, so a reused view does not keep an earlier ad's icon.
        if (clickThroughUrl == null) {
            imageView.setImageDrawable(null);
            imageView.setOnClickListener(null);
            imageView.setVisibility(View.GONE);
            return;
        }

        String imageUrl = data.moPubNative.baseNativeAd.getPrivacyInformationIconImageUrl();

        if (imageUrl == null) {
            // Without an image URL, MoPub's built-in privacy icon drawable is shown.
            imageView.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(imageView.getContext()));
        } else {
            Pinkamena.DianePie();
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the icon counts as an ad click. The URL then goes to a handler that
                // only ignores about: URLs, opens the native or in-app browser, handles
                // share-tweet links or follows deep links with or without a fallback.
                AdReporter.reportClick(context, data);
                final UrlHandler handler = new UrlHandler.Builder()
                        .withSupportedUrlActions(
                                UrlAction.IGNORE_ABOUT_SCHEME,
                                UrlAction.OPEN_NATIVE_BROWSER,
                                UrlAction.OPEN_IN_APP_BROWSER,
                                UrlAction.HANDLE_SHARE_TWEET,
                                UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                                UrlAction.FOLLOW_DEEP_LINK)
                        .build();

                handler.handleUrl(imageView.getContext(), clickThroughUrl);
            }
        });

        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * 把广告view与广告数据进行绑定
     */
    static View bindAdView(AdvData adv, View adView) {
        // The ad keeps the view and registers it with no separate clickable list. The view from
        // getAdView is then detached from any parent, so the caller can add it to a new container.
        adv.setAdView(adView);
        adv.registerView(adView, null);
        return ViewHelper.detachFromParent(adv.getAdView());
    }

    /**
     * google ad or sid=29 or sid=34
     */
    public static boolean isNativeAdSid(final AdvData adv) {
        // True only for sids 3, 29 and 34. A null ad gives false here but true from
        // isNotRealTimeAd, because each predicate returns false for null.
        return isGoogleAd(adv) || isSid29Ad(adv) || isSid34Ad(adv);
    }

    public static boolean isNotRealTimeAd(AdvData adv) {
        // False for sids 33, 29 and 34; every other sid, and null, counts as not real time.
        return !isSid33Ad(adv) && !isSid29Ad(adv) && !isSid34Ad(adv);
    }

    public static boolean isSid1Ad(AdvData data) {
        // Every sid predicate returns false for a null ad instead of throwing.
        return data != null && data.sid == 1;
    }

    public static boolean isGoogleAd(AdvData data) {
        return data != null && data.sid == 3;
    }

    public static boolean isSid29Ad(AdvData data) {
        return data != null && data.sid == 29;
    }

    public static boolean isSid34Ad(AdvData data) {
        return data != null && data.sid == 34;
    }

    public static boolean isSid33Ad(AdvData data) {
        return data != null && data.sid == 33;
    }

    public static boolean isSid27Ad(AdvData data) {
        return data != null && data.sid == 27;
    }
}
