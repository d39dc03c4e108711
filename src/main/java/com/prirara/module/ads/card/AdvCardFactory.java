/*
 * Builds ad card views in two steps: a layout resource is picked from the card type, the config's
 * cardStyle and the ad's sid, then a card class is picked by sid and given the ad and config.
 * createCardView fills in a default config and type and writes the type into the config;
 * createCardViewForSid accepts any layout id. A layout id of 0 means no layout, and the
 * native-style builders return null for it, while sid 33 goes to newMopubCard, which never uses
 * one. The complaint popup and the report dialog it opens are also started here.
 */
package com.prirara.module.ads.card;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.prirara.module.ads.AdsLogTags;
import com.prirara.module.ads.R;
import com.prirara.module.ads.card2.AdvCard;
import com.prirara.module.ads.card2.BannerAdCard;
import com.prirara.module.ads.card2.BannerLoaderCard;
import com.prirara.module.ads.card2.ContentAdCard;
import com.prirara.module.ads.card2.ExpressAdCard;
import com.prirara.module.ads.card2.InflatedAdCard;
import com.prirara.module.ads.card2.InstallAdCard;
import com.prirara.module.ads.card2.KitAdCard;
import com.prirara.module.ads.card2.WebAdCard;
import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.AdvCardType;
import com.prirara.module.ads.keep.Complain;
import com.prirara.module.ads.keep.IContract;
import com.prirara.module.ads.popup.ReportDialog;
import com.prirara.module.ads.utils.DisplayUtils;
import com.meldabex.adv.help.entity.AdvData;

public class AdvCardFactory implements AdsLogTags {
    /**
     * Creates the card view according to the {@link AdvData} and {@link AdvCardType}
     *
     * @param context Context used to inflate the card
     * @param advData the main ad data model
     * @param type    the type defined how the card looks like
     * @return the card view, or null if none fits
     */
    public static IContract.IAdvView<AdvData, AdvCardConfig> createCardView(Context context,
                                                                            AdvData advData,
                                                                            AdvCardType type,
                                                                            AdvCardConfig config) {
        // A null context or ad returns null before any config is created, so every caller must
        // handle a null card.
        if (context == null || advData == null) {
            return null;
        }
        // 若传入的配置为空，新建一个
        if (config == null) {
            // Only a null config is replaced. A config passed in is changed in place by
            // setAdCardType and, for some types, by the layout pickers, so cards that share one
            // config also share those writes.
            config = new AdvCardConfig();
        }
        // 若传入的类型为空，则创建默认类型
        if (type == null) {
            type = AdvCardType.TYPE_ADV_NORMAL;
        }
        // 更新配置
        config.setAdCardType(type);

        // Example: TYPE_ADV_NORMAL with sid 3 gives ads_card_item_result_google_view, with sid 0
        // the native top-image layout, and with sid 33 the value 0.
        int res = getLayoutForType(advData, type, config);

        return createCardViewForSid(context, advData, config, res);
    }

    /**
     * 根据sid创建view
     */
    public static IContract.IAdvView<AdvData, AdvCardConfig> createCardViewForSid(Context context, AdvData advData, AdvCardConfig config, int res) {
        IContract.IAdvView<AdvData, AdvCardConfig> card = null;
        // The native, video, top-image, bottom-image and realtime builders need a nonzero layout
        // id. The Google, kit, banner and MoPub builders need getNativeAd() to be non-null
        // instead. The house and plain builders need only the ad. Each sid listed reaches exactly
        // one builder.
        switch (advData.sid) {
            case 0:
            case 2:
            case 27:
            case 41:
            case 100:
                card = newNativeCard(context, advData, config, res);
                break;
            case 1:
                card = newTopImageCard(context, advData, config, res);
                break;
            case 3:
                card = newGoogleCard(context, advData, config, res);
                break;
            case 7:
            case 40:
            case 42:
            case 43:
                card = newNativeVideoCard(context, advData, config, res);
                break;
            case 15:
            case 31:
            case 32:
            case 46:
            case 53:
            case 56:
            case 57:
            case 58:
            case 64:
                card = newKitCard(context, advData, config);
                break;
            case 16:
                card = newBottomImageCard(context, advData, config, res);
                break;
            case 28:
                card = newHouseCard(context, advData, config);
                break;
            case 29:
            case 34:
            case 63:
                card = newRealtimeCard(context, advData, config, res);
                break;
            case 30:
            case 47:
            case 54:
            case 59:
            case 60:
            case 62:
                card = newBannerCard(context, advData, config);
                break;
            case 33:
                card = newMopubCard(context, advData, config);
                break;
            case 55:
                card = newPlainCard(context, advData, config);
                break;
            default:
                // An unlisted sid gets a native card only when hasRealTime is set. Example: sid 12
                // without hasRealTime leaves card null and the method returns null.
                if (advData.hasRealTime) {
                    card = newNativeCard(context, advData, config, res);
                }
                break;
        }

        if (card != null) {
            // The config handed over already holds the card type set in createCardView, unless
            // this method was called directly.
            card.setItemData(advData, config);
        }

        return card;
    }

    private static int getLayoutForType(AdvData adv, AdvCardType type, AdvCardConfig config) {

        int res = 0;

        // Each type has its own picker. The default branch covers any constant not listed and uses
        // the same top-image layout as TYPE_ADV_NORMAL.
        switch (type) {
            case TYPE_ADV_FULL:
                //全面
                res = getFullLayout(config);
                break;
            case TYPE_ADV_DEMI_FULL:
                //半全面
                res = getDemiFullLayout(adv);
                break;
            case TYPE_ADV_SMARTLOCK:
                //充电Lock锁
                res = getSmartLockLayout(adv, config);
                break;
            case TYPE_ADV_IMAGE_BOTTOM:
                res = getImageBottomLayout(adv);
                break;
            case TYPE_ADV_NEWS:
                //新闻
                res = getNewsLayout(adv, config);
                break;
            case TYPE_ADV_NORMAL:
                //广告
                res = getTopImageLayout(adv);
                break;
            case TYPE_ADV_PUSH_NO_BNT:
                //广告 无点击按钮
                res = getPushNoButtonLayout(adv);
                break;
            case TYPE_ADV_FAMILY:
                res = getFamilyLayout();
                break;
            case TYPE_ADV_APPMANAGER:
                res = getAppManagerLayout(adv);
                break;
            case TYPE_ADV_GAME:
                res = getHotGameLayout(adv);
                break;
            case TYPE_AD_CARD:
                res = getPocketBoostLayout(config);
                break;
            case TYPE_CAMERA:
                res = getCameraLayout(config);
                break;
            default:
                res = getTopImageLayout(adv);
                break;
        }
        return res;
    }

    private static int getFullLayout(AdvCardConfig config) {
        int fullLayoutId = 0;
        // This switch reads the config's cardStyle, not the sid. Styles 0 to 5 each pick a layout,
        // style 33 gives 0, and any other value falls back to the style 0 layout; for example,
        // style 9 gives full_native_view_1.
        switch (config.cardStyle) {
            case 0:
                fullLayoutId = R.layout.ads_card_item_result_full_native_view_1;
                break;
            case 1:
                fullLayoutId = R.layout.ads_card_item_result_full_native_view_2;
                break;
            case 2:
                fullLayoutId = R.layout.ads_card_item_result_full_native_view_jagged;
                break;
            case 3:
                /* 全面卡样式3：applock样式 */
                fullLayoutId = R.layout.ads_card_item_full_view_applock;
                break;
            case 4:
                fullLayoutId = R.layout.ads_card_item_result_full_native_view_4;
                break;
            case 5:
                fullLayoutId = R.layout.ads_card_item_result_full_native_view_5;
                break;
            case 33:
                // 无布局
                break;
            default:
                fullLayoutId = R.layout.ads_card_item_result_full_native_view_1;
                break;
        }
        return fullLayoutId;
    }

    private static int getDemiFullLayout(AdvData adv) {
        int res = 0;
        // Only sid 33 gives 0; every other sid uses one layout whatever the config. The
        // app-manager and hot-game pickers below follow the same pattern.
        switch (adv.sid) {
            case 33:
                break;
            default:
                res = R.layout.ads_card_item_demi_full_native_view;
                break;
        }
        return res;
    }

    private static int getAppManagerLayout(AdvData adv) {
        int res = 0;
        switch (adv.sid) {
            case 33:
                break;
            default:
                res = R.layout.ads_card_item_appmanager_view;
                break;
        }
        return res;
    }

    private static int getHotGameLayout(AdvData adv) {
        int res = 0;
        switch (adv.sid) {
            case 33:
                break;
            default:
                res = R.layout.ads_card_item_hot_game;
                break;
        }
        return res;
    }

    /**
     * 充电锁屏卡
     */
    private static int getSmartLockLayout(AdvData adv, AdvCardConfig config) {
        int res = 0;
        switch (adv.sid) {
            case 3:
                // For sid 3, styles 0 and 2 both use the big-button layout and style 1 the
                // small-button one. Any other style, such as 5, also gets small-button.
                res = config.cardStyle == 0 ? R.layout.ads_card_item_charging_google_bigbnt_view :
                        (config.cardStyle == 1 ? R.layout.ads_card_item_charging_google_smallbnt_view :
                                (config.cardStyle == 2 ? R.layout.ads_card_item_charging_google_bigbnt_view :
                                        R.layout.ads_card_item_charging_google_smallbnt_view));
                break;
            case 33:
                break;
            default:
                // For other sids, style 0 gives big opacity, 1 small opacity and 2 big
                // transparency. Any other value gives small transparency.
                res = config.cardStyle == 0 ? R.layout.ads_card_item_charging_native_tm_big_opacity :
                        (config.cardStyle == 1 ? R.layout.ads_card_item_charging_native_tm_small_opacity :
                                (config.cardStyle == 2 ? R.layout.ads_card_item_charging_native_tm_big_transparency :
                                        R.layout.ads_card_item_charging_native_tm_small_transparency));
                break;
        }
        return res;
    }

    private static int getImageBottomLayout(AdvData adv) {
        int res = 0;
        switch (adv.sid) {
            // sid 3 gets the same Google layout as in getTopImageLayout, so for Google ads the
            // bottom-image and normal types look alike.
            case 3:
                res = R.layout.ads_card_item_result_google_view;
                break;
            case 33:
                break;
            default:
                res = R.layout.ads_card_item_native_bottom_image_view;
                break;
        }
        return res;
    }

    private static int getNewsLayout(AdvData adv, AdvCardConfig config) {
        int res = 0;
        switch (adv.sid) {
            case 33:
                break;

            default:
                // Style 1 fills a white first button colour and uses #FF689F38 for the text and
                // the second entry, with the padded layout. Any other style uses #FF689F38 for
                // both entries and white text.
                if (config.cardStyle == 1) {
                    // The colours are filled in only when both entries are 0, which requires
                    // btnColor to hold at least two entries. The write goes into the shared
                    // config, so later cards using it see these colours.
                    if (config.btnColor != null && config.btnColor[0] == 0 && config.btnColor[1] == 0) {
                        // 没设置按钮颜色的时候，使用本地设置
                        config.btnColor[0] = config.getColorInt("#ffffff");
                        config.btnTextColor = config.getColorInt("#FF689F38");
                        config.btnColor[1] = config.getColorInt("#FF689F38");
                    }

                    res = R.layout.ads_card_item_news_padding_native_view;
                } else {
                    if (config.btnColor != null && config.btnColor[0] == 0 && config.btnColor[1] == 0) {
                        // 没设置按钮颜色的时候，使用本地设置
                        config.btnColor[0] = config.getColorInt("#FF689F38");
                        config.btnTextColor = config.getColorInt("#ffffff");
                        config.btnColor[1] = config.getColorInt("#FF689F38");
                    }

                    res = R.layout.ads_card_item_news_native_view;
                }
                break;
        }
        return res;
    }

    private static int getTopImageLayout(AdvData adv) {
        int res = 0;
        switch (adv.sid) {
            case 3:
                res = R.layout.ads_card_item_result_google_view;
                break;
            case 33:
                break;
            default:
                res = R.layout.ads_card_item_native_top_image_view;
                break;
        }
        return res;
    }

    private static int getPushNoButtonLayout(AdvData adv) {
        int res = 0;
        switch (adv.sid) {
            case 33:
                break;
            default:
                res = R.layout.ads_card_item_native_push_nobnt_view;
                break;
        }
        return res;
    }

    private static int getFamilyLayout() {
        // The family layout ignores the ad and config, so even sid 33 gets a nonzero id here.
        return R.layout.ads_card_item_family;
    }

    private static int getPocketBoostLayout(AdvCardConfig config) {
        int res = 0;
        // Only style 0 has a pocket-boost layout. Any other style gives 0, which makes the
        // layout-checking builders return null.
        switch (config.cardStyle) {
            case 0:
                res = R.layout.ad_item_card_pocket_boost;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * 相机广告模块
     */
    private static int getCameraLayout(AdvCardConfig config) {
        int res = 0;
        // Styles 0, 1 and 2 map to the home, banner and result camera layouts; any other style
        // gives 0.
        switch (config.cardStyle) {
            case 0:
                res = R.layout.ad_item_camera_home;
                break;
            case 1:
                res = R.layout.ad_item_camera_banner;
                break;
            case 2:
                res = R.layout.ad_item_camera_result;
                break;
            default:
                break;
        }
        return res;
    }

    private static IContract.IAdvView<AdvData, AdvCardConfig> newNativeCard(Context context, AdvData advData, AdvCardConfig config, int layoutRes) {
        // A layout id of 0 returns null before anything is inflated. Otherwise the shared native
        // container is inflated with no parent and InflatedAdCard receives the chosen layout id.
        // The video, bottom-image and top-image builders below work the same way.
        if (advData == null || layoutRes == 0) {
            return null;
        }
        View has = View.inflate(context, R.layout.ads_card_layout_native, null);
        return new InflatedAdCard(has, advData, config, layoutRes);
    }

    private static IContract.IAdvView<AdvData, AdvCardConfig> newNativeVideoCard(Context context, AdvData advData, AdvCardConfig config, int layoutRes) {
        if (advData == null || layoutRes == 0) {
            return null;
        }
        View has = View.inflate(context, R.layout.ads_card_layout_native, null);
        return new InflatedAdCard(has, advData, config, layoutRes);
    }

    private static IContract.IAdvView<AdvData, AdvCardConfig> newBottomImageCard(Context context, AdvData advData, AdvCardConfig config, int layoutRes) {
        if (advData == null || layoutRes == 0) {
            return null;
        }
        View has = View.inflate(context, R.layout.ads_card_layout_native, null);
        return new InflatedAdCard(has, advData, config, layoutRes);
    }

    private static IContract.IAdvView<AdvData, AdvCardConfig> newTopImageCard(Context context, AdvData advData, AdvCardConfig config, int layoutRes) {
        if (advData == null || layoutRes == 0) {
            return null;
        }
        View has = View.inflate(context, R.layout.ads_card_layout_native, null);
        return new InflatedAdCard(has, advData, config, layoutRes);
    }

    private static IContract.IAdvView<AdvData, AdvCardConfig> newRealtimeCard(Context context, AdvData adv, AdvCardConfig config, int layoutRes) {
        if (adv == null || layoutRes == 0) {
            return null;
        }
        View has = View.inflate(context, R.layout.ads_card_layout_native, null);
        // This builder differs from the other native builders: the card's item view is passed to
        // AdViewBinder.bindAdView, which registers it with the ad. The detached ad view it returns
        // becomes the card's media view. The card must be built first so its item view exists.
        AdvCard card = new AdvCard(has, adv, config, layoutRes);
        // 绑定广告数据后，把广告view交给卡片
        View mediaView = AdViewBinder.bindAdView(adv, card.getItemView());
        card.setMediaView(mediaView);

        return card;
    }

    private static IContract.IAdvView<AdvData, AdvCardConfig> newGoogleCard(Context context, AdvData advData, AdvCardConfig config, int layoutRes) {
        // The type test reads advData.googleAd.nativeAd, so sid 3 ads must have that field set. A
        // NativeContentAd gets the content layout and anything else gets the install layout.
        // layoutRes is forwarded even when it is 0.
        if (advData == null || advData.getNativeAd() == null) {
            return null;
        }

        IContract.IAdvView<AdvData, AdvCardConfig> card = null;
        if (advData.googleAd.nativeAd instanceof NativeContentAd) {
            View has = View.inflate(context, R.layout.ads_card_layout_google_content, null);
            card = new ContentAdCard(has, advData, config, layoutRes);
        } else {
            View has = View.inflate(context, R.layout.ads_card_layout_google_install, null);
            card = new InstallAdCard(has, advData, config, layoutRes);
        }

        return card;
    }

    private static IContract.IAdvView<AdvData, AdvCardConfig> newBannerCard(Context context, AdvData advData, AdvCardConfig config) {
        if (advData == null || advData.getNativeAd() == null) {
            return null;
        }
        // Banner cards use their own container and take no layout id.
        View has = View.inflate(context, R.layout.ads_card_layout_banner, null);
        return new BannerAdCard(has, advData, config);
    }

    private static IContract.IAdvView<AdvData, AdvCardConfig> newMopubCard(Context context, AdvData advData, AdvCardConfig config) {
        if (advData == null || advData.getNativeAd() == null) {
            return null;
        }
        // No layout id is used, which is why sid 33 still gets a card although every layout picker
        // except the family one returns 0 for it.
        View has = View.inflate(context, R.layout.ads_card_layout_native, null);
        return new ExpressAdCard(has, advData, config);
    }

    private static IContract.IAdvView<AdvData, AdvCardConfig> newKitCard(Context context, AdvData advData, AdvCardConfig config) {
        if (advData == null || advData.getNativeAd() == null) {
            return null;
        }
        View has = View.inflate(context, R.layout.ads_card_layout_native, null);
        // Kit cards reuse the native container but, like the MoPub card, take no layout id.
        return new KitAdCard(has, advData, config);
    }

    private static IContract.IAdvView<AdvData, AdvCardConfig> newHouseCard(Context context, AdvData adv, AdvCardConfig config) {
        if (adv == null) {
            return null;
        }
        // Both colours are zeroed on the config passed in, so any later card that shares that
        // config also loses them.
        config.beginColor = 0;
        config.endColor = 0;
        View has = View.inflate(context, R.layout.ads_card_layout_native, null);
        // This is the only builder that also gives its card the Context.
        return new BannerLoaderCard(context, has, adv, config);
    }

    private static IContract.IAdvView<AdvData, AdvCardConfig> newPlainCard(Context context, AdvData adv, AdvCardConfig config) {
        if (adv == null) {
            return null;
        }
        View has = View.inflate(context, R.layout.ads_card_layout_native, null);
        // Plain cards are WebAdCard instances in the native container and need only the ad.
        return new WebAdCard(has, adv, config);
    }

    /**
     * 显示投诉弹窗
     *
     * @param ad 广告
     */
    public static void showComplaintPopup(final View target, View contextView, final FrameLayout parentContainer,
                                          final AdvData ad, final Complain.ComplainListener listener, final boolean complain) {
        // A null target or context view shows nothing, and the listener is never called.
        if (target == null || contextView == null) {
            return;
        }

        final Context context = contextView.getContext();
        final View contentView = View.inflate(context, R.layout.ads_complaint_popwindow, null);

        //点击区域
        final RelativeLayout clickArea = (RelativeLayout) contentView.findViewById(R.id.ads_complaint_pop);
        //展开层
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup is focusable from its constructor. Outside touches plus a background drawable
        // let a tap outside the popup dismiss it.
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // This fires on every dismissal, including the one the click handler below triggers.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onPopupDismiss();
                }
            }
        });
        //显示菜单
        popupWindow.showAsDropDown(target);
        //给展开层添加点击事件
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener sees the click first. With complain set and a context present, the
                // report dialog opens anchored on target. In every case the popup is dismissed at
                // the end, which also fires onPopupDismiss.
                if (listener != null) {
                    listener.onPopupClick(v);
                }
                if (complain) {
                    if (context != null) {
                        runComplaint(context, target, parentContainer, ad, listener);
                    }
                } else {
                    popupWindow.showAsDropDown(target, 0, -DisplayUtils.getNavigationBarHeight(context));
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 开始投诉流程
     */
    private static void runComplaint(Context context, View anchor,
                                     FrameLayout parentContainer, AdvData ad, final Complain.ComplainListener listener) {
        // The dialog gets the anchor, ad and listener and is shown centred on the anchor.
        ReportDialog reportDialog = new ReportDialog(context, anchor, ad, listener);
        reportDialog.showCentered(anchor);
    }
}
