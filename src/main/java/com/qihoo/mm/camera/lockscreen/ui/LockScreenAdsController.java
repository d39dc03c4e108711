/*
 * Loads and shows ads inside the lock screen's ad area. requestAds starts an asynchronous group
 * request when the user is not VIP and the cloud flags allow it. The result arrives as an AdvEvent
 * on the main thread, which clears the area and renders either a banner or one card per item. Each
 * card gets a per-source style, a computed container height, an exposure report while the screen
 * is on, and a scroll to the bottom. The screen on and off callbacks share a stored screen-on time
 * and a screen-off field, and re-request ads after configured gaps.
 */
package com.qihoo.mm.camera.lockscreen.ui;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.seltarix.lockscreen.LockScreenTypeEnum;
import com.seltarix.lockscreen.sdk.LockScreenController;
import com.seltarix.lockscreen.sdk.LockScreenSdk;
import com.seltarix.lockscreen.sdk.DelayedTask;
import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.prirara.module.ads.banner.AdvBannerListener;
import com.prirara.module.ads.banner.AdvBannerUtils;
import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.AdvCardType;
import com.prirara.module.ads.keep.IContract;
import com.prirara.module.ads.keep.MagicAds;
import com.prirara.module.sdk.AdListener;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.meldabex.adv.help.eventbus.AdvEvent;
import com.prirara.module.ads.card.AdReporter;
import com.qihoo.adv.AdvUtils;
import com.qihoo.mm.camera.cloud.CloudConfigManager;
import com.qihoo.mm.camera.lockscreen.util.UiDelayHelper;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.util.MessageHandlerWrapper;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LockScreenAdsController {
    private MessageHandlerWrapper handler = new MessageHandlerWrapper();

    private final ScrollView adsScrollLayout;
    private MobileChargingSlideView adsLayout;
    private Context context;
    private PowerManager powerManager;
    /**
     * Group id of the last request; events for any other group are ignored.
     */
    private int advGroupId;

    /**
     * This stays zero until the first onScreenOff, which keeps onScreenOn from re-requesting
     * before then.
     */
    private long screenOffTime;

    private AdvData advData;
    private IContract.IAdvView adView;

    private AdvCardConfig cardConfig;

    LockScreenAdsController(Context context, SWTContainer swtContainer) {
        this.context = context;
        powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        adsScrollLayout = swtContainer.getAdsScrollLayout();
        adsLayout = swtContainer.getAdsLayout();
        // Registers for AdvEvent delivery; unregisterEvents must be called to undo it.
        EventBus.getDefault().register(this);
    }

    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    public void requestAds() {
        if (!VipUtil.isVip()) {
            int requestAdsType = CloudConfigManager.getIntConfig("smartlock", "key_smartlock_if_request_ads", 0);
            int showNotify = CloudConfigManager.getIntConfig("smartlock", "key_smart_lock_if_show_notify", 1);

            // Both cloud flags must agree: requesting must be enabled (non-zero) and the notify
            // flag must not be 1. With the defaults 0 and 1, nothing is requested.
            if (requestAdsType != 0 && showNotify != 1) {
                advGroupId = selectAdGroupId();
                AdvDataHelper.getInstance().beginRequestAdvGroup(advGroupId);
            }
        }
    }

    private int selectAdGroupId() {
        LockScreenTypeEnum type = LockScreenController.getInstance().getLockScreenType();
        // Float-view lock screens use a different ad group from every other lock screen type.
        return type == LockScreenTypeEnum.FLOAT_VIEW ? 381 : 353;
    }

    public void onEventMainThread(AdvEvent event) {
        int mid = event.getMid();
        // Only the response for the most recently requested group is rendered.
        if (mid == advGroupId) {
            List<AdvData> list = AdvDataHelper.getInstance().getAdvData(context, advGroupId);
            int size = list.size();
            if (size > 0) {
                // Clearing first means a new response replaces the shown ads rather than adding to
                // them.
                adsLayout.removeAllViews();
                renderAdvList(list);
            }
        }
    }

    private void renderAdvList(List<AdvData> advDataList) {
        if (advDataList != null && advDataList.size() > 0) {
            // The first item decides the path, because renderBannerAdv reads this field.
            advData = advDataList.get(0);
            boolean isBanner28 = renderBannerAdv(advDataList);

            if (!isBanner28) {
                // Each card overwrites advData, cardConfig, adView and the container height, so
                // the last card's values remain.
                for (int i = 0; i < advDataList.size(); i++) {
                    renderAdvCard(advDataList.get(i));
                }
            }
        }
    }

    // ads with sid 28 are shown through the banner utility instead of a card
    private boolean renderBannerAdv(List<AdvData> advDatalist) {
        boolean isBannerAdv = false;
        if (advData.sid == 28) {
            isBannerAdv = true;
            AdvData fbAdv = null;
            int size = advDatalist.size();
            if (size > 1) {
                // A second item, when present, is passed to the banner request alongside the
                // first.
                fbAdv = advDatalist.get(1);
            }
            AdvBannerUtils.getInstance(context).requestBannerView(advGroupId, advData, fbAdv, bannerListener);
        }
        return isBannerAdv;
    }

    private AdvBannerListener bannerListener = new AdvBannerListener() {
        @Override
        public void updateView(AdvData data, View bannerView) {
            if (adsLayout != null && bannerView != null) {
                ViewGroup.MarginLayoutParams mcslp = (ViewGroup.MarginLayoutParams) adsLayout.getLayoutParams();
                // The banner area is 35% of the screen height; for example, 1920 px gives 672 px.
                mcslp.height = (int) (ScreenUtil.getScreenHeight(context) * 0.35);
                adsLayout.removeAllViews();
                adsLayout.addAdView(bannerView, data);
            }
        }

        @Override
        public void bannerOriginalView(AdvData data, View bannerView) {

        }

        @Override
        public void bannerSuccess(View mBannerView) {

        }

        @Override
        public void bannerFailed() {

        }

        @Override
        public void bannerClick() {
            // A click hands the lock screen SDK a task with a 400 ms delay.
            LockScreenSdk.getInstance().executeTask(new DelayedTask(400L) {
                @Override
                public void run() {
                }
            });
        }
    };

    private void renderAdvCard(AdvData advData) {
        if (advData != null) {
            this.advData = advData;
            // A fresh config is built for each card, so styles from an earlier card don't carry
            // over.
            cardConfig = new AdvCardConfig();
            cardConfig.isScaleBanner = true;
            cardConfig.isComplain = false;
            cardConfig.cardStyle = 1;
            cardConfig.beginColor = 0xFAFAFAFA;
            // Sources matching isSidThree get their own end, button and text colors on top of the
            // shared defaults.
            final boolean isSidThree = AdvUtils.isSidThree(advData);
            if (isSidThree) {
                cardConfig.endColor = 0x3D000000;
                cardConfig.btnColor[0] = 0xFF2196F3;
                cardConfig.btnTextColor = 0xFFFFFFFF;
                cardConfig.textColor = 0xFF989898;
                cardConfig.titleColor = 0xFF989898;
            }
            // Source 33 drops card padding, source 30 gets a transparent background, and any other
            // source gets 8 dp side margins on the container.
            if (advData.sid == 33) {
                cardConfig.cardPaddings = new int[]{0, 0, 0, 0};
            } else if (advData.sid == 30) {
                cardConfig.beginColor = 0x00000000;
                cardConfig.endColor = 0x00000000;
            } else {
                ViewGroup.MarginLayoutParams mcslp = (ViewGroup.MarginLayoutParams) adsLayout.getLayoutParams();
                mcslp.leftMargin = mcslp.rightMargin = ScreenUtil.dpToPx(context, 8f);
            }
            adView = MagicAds.getAdCardView(context, advData, AdvCardType.TYPE_ADV_SMARTLOCK, cardConfig);
            // With no card view, nothing is attached and the container keeps its earlier height.
            if (adView != null) {
                adView.addAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        // For isSidThree sources, the SDK call waits 1000 ms after the click;
                        // otherwise it is posted with no delay.
                        int delayTimes = 0;
                        if (isSidThree) {
                            delayTimes = 1000;
                        }
                        UiDelayHelper.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LockScreenSdk.getInstance().executeTask((DelayedTask) null);
                            }
                        }, delayTimes);
                    }
                });
                // Height is set before the item is added; the exposure is then reported inside
                // attachAdItemView.
                fitAdCardHeight();
                attachAdItemView();
                // This is posted rather than run inline, so the scroll happens after the current
                // main-thread work, including the view addition, has finished.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adsScrollLayout != null) {
                            adsScrollLayout.fullScroll(View.FOCUS_DOWN);
                        }
                    }
                }, 0);
            }
        }
    }

    // card height depends on the ad source and card style, plus a part derived from the screen width
    private void fitAdCardHeight() {
        // The base term is the screen width minus two (cardPadding + 16) dp, divided by 2.1. On a
        // 1080 px wide screen at density 3 with cardPadding 0, that is (1080 − 96) / 2.1 ≈ 468 px.
        // Source 3 with card style 1 then adds 88 dp (264 px) for 732 px, while source 33 doubles
        // the base to 936 px.
        int height = (int) ((ScreenUtil.getScreenWidth(context) - ScreenUtil.dpToPx(context, (cardConfig.cardPadding + 16) * 2)) / 2.1f);
        if (advData.sid == 3) {
            if (cardConfig.cardStyle != 0 && cardConfig.cardStyle != 2)
                height += ScreenUtil.dpToPx(context, 88);
            else
                height += ScreenUtil.dpToPx(context, 128);
        } else if (advData.sid == 33) {
            height += height;
        } else if (advData.sid == 30) {
            height += ScreenUtil.dpToPx(context, 128);
        } else {
            // Other sources replace the base with a fixed part chosen by card style, then add the
            // base back; style 1 with the numbers above gives 168 + 468 = 636 px.
            if (cardConfig.cardStyle == 0) {
                height = ScreenUtil.dpToPx(context, cardConfig.cardPadding + 88);
            } else if (cardConfig.cardStyle == 1) {
                height = ScreenUtil.dpToPx(context, cardConfig.cardPadding + 56);
            } else if (cardConfig.cardStyle == 2) {
                height = ScreenUtil.dpToPx(context, cardConfig.cardPadding + 118);
            } else {
                height = ScreenUtil.dpToPx(context, cardConfig.cardPadding + 64);
            }
            height += (int) ((ScreenUtil.getScreenWidth(context) - ScreenUtil.dpToPx(context, (cardConfig.cardPadding + 16) * 2)) / 2.1f);
        }
        // The height is written into the container's existing layout params object.
        adsLayout.getLayoutParams().height = height;
    }

    private void attachAdItemView() {
        final View adItem = adView.getItemView();
        if (adItem != null) {
            boolean isWrapContent = advData.sid == 33;
            if (isWrapContent) {
                // Source 33 items are scaled uniformly to leave 16 dp on each side; for example,
                // (1080 − 96) / 1080 ≈ 0.91.
                float space = (float) (ScreenUtil.getScreenWidth(context) - ScreenUtil.dpToPx(context, 32)) / (float) ScreenUtil.getScreenWidth(context);
                adItem.setScaleX(space);
                adItem.setScaleY(space);
            }
            adsLayout.addItemView(adItem, isWrapContent);
            reportAdExposure();
        }
    }

    private void reportAdExposure() {
        if (advData != null) {
            // Exposure is reported only when the screen is on at attach time; items attached while
            // it is off are not reported.
            boolean screenOn = powerManager.isScreenOn();
            if (screenOn) {
                AdReporter.reportShow(context, advData);
            }
        }
    }

    // requests ads again when the screen was off long enough
    void onScreenOn() {
        long currentTime = System.currentTimeMillis();
        // Stored so that onScreenOff can measure how long the screen stayed on.
        SharedPrefs.putLong(context, "key_smartlock_screen_on_time", currentTime);
        long requestInterval = getOffScreenRequestInterval();
        // The cloud value is in minutes. With the default 0, any screen-off period triggers a new
        // request; a value of 5 requires more than 300000 ms.
        boolean isInterval = screenOffTime != 0 && ((currentTime - screenOffTime) > requestInterval);
        if (isInterval) {
            requestAds();
        }
    }

    // requests ads again when the screen was on long enough
    void onScreenOff() {
        screenOffTime = System.currentTimeMillis();
        long lastScreenOnTime = SharedPrefs.getLong(context, "key_smartlock_screen_on_time", 0L);
        long requestInterval = getScreenOnRequestInterval();
        // The cloud value is in seconds, so the default 1 gives 1000 ms. A stored time of 0 means
        // there was no screen-on since the last screen-off, so nothing is requested.
        boolean isInterval = lastScreenOnTime != 0 && ((screenOffTime - lastScreenOnTime) > requestInterval);
        if (isInterval) {
            requestAds();
        }
        // Reset so that a second screen-off with no screen-on in between cannot trigger another
        // request.
        SharedPrefs.putLong(context, "key_smartlock_screen_on_time", 0L);
    }

    private long getOffScreenRequestInterval() {
        return CloudConfigManager.getIntConfig("smartlock", "off_screen_request_ad_interval", 0) * 60 * 1000;
    }

    private long getScreenOnRequestInterval() {
        return CloudConfigManager.getIntConfig("smartlock", "screen_on_interval_time", 1) * 1000;
    }

}
