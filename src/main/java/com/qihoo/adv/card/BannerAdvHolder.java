/*
 * Shows the first cached ad of one group inside a parent view and asks for more. load reads what
 * the data helper already holds for the group. If anything is there, load takes the first entry,
 * sets loaded, and swaps the parent's children for a placeholder frame into which the card is
 * placed. tryShow draws only when both viewReady and loaded are set. Clicking a shown card calls
 * startRequest, which uses the requesting flag to avoid a second request while one is marked in
 * flight.
 */
package com.qihoo.adv.card;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.IContract;
import com.prirara.module.ads.keep.MagicAds;
import com.prirara.module.sdk.AdListener;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.qihoo.adv.AdvUtils;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.db.util.EmptyUtil;
import com.qihoo.mm.camera.kt.ads.FeedbackClickWindow;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BannerAdvHolder {
    protected ViewGroup container = null;
    private ViewGroup parentContainer;
    protected int groupId = -1;

    protected AtomicBoolean requesting;
    protected AtomicBoolean loaded;
    protected AtomicBoolean viewReady;

    protected AdvData advData;
    protected List<AdvData> advList;

    private FrameLayout.LayoutParams layoutParams;

    public BannerAdvHolder(int mid, ViewGroup parent) {
        groupId = mid;
        parentContainer = parent;
        advList = new ArrayList<>();
        requesting = new AtomicBoolean(false);
        loaded = new AtomicBoolean(false);
        viewReady = new AtomicBoolean(false);
    }

    public boolean load() {
        // The list is emptied first so that hasAdData sees only what this read puts in it.
        advList.clear();
        AdvDataHelper.getInstance().getAdvData(groupId, advList);
        boolean load = hasAdData();
        if (load) {
            advData = advList.get(0);
            loaded.set(true);
            attachBanner(parentContainer);
        }
        // The request runs whether or not cached data was found, unless the user is VIP. The
        // return value reflects only the cached read.
        requestAdGroup();
        return load;
    }

    private void requestAdGroup() {
        if (!VipUtil.isVip()) {
            AdvDataHelper.getInstance().beginRequestAdvGroup(groupId);
        }

    }

    /**
     * Replaces everything in parent with a fresh full-size FrameLayout holding a placeholder
     * background. loaded is set before this call, so the tryShow here always shows the ad.
     */
    private View attachBanner(ViewGroup parent) {
        // Removing all children first means repeated successful loads replace the earlier frame
        // rather than stacking frames.
        parent.removeAllViews();
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setBackground(AppContextHolder.getContext().getDrawable(R.drawable.home_banner_default_bg));
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.container = frame;
        parent.addView(frame);
        viewReady.set(true);
        tryShow();
        return this.container;
    }

    /**
     * Always returns true; a null view leaves the container as it was.
     */
    protected boolean showAd() {
        View v = createAdView();
        if (v != null) {
            placeView(v);
        }
        return true;
    }

    protected AdvCardConfig createCardConfig() {
        AdvCardConfig config = new AdvCardConfig();
        config.isComplain = false;
        config.cardStyle = 0;
        return config;
    }

    private boolean hasAdData() {
        return EmptyUtil.isNotEmpty(advList);
    }

    public synchronized void tryShow() {
        if (viewReady.get() && loaded.get()) {
            showAd();
        }
    }

    private void placeView(View v) {
        // Built on first use and shared by every later ad view: full size and centered.
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
        }

        // container stays null until a load finds data. After that, each placement replaces the
        // previous ad view.
        if (container != null) {
            container.removeAllViews();
            container.addView(v, layoutParams);
        }
    }

    protected View createAdView() {
        AdvCardConfig config = createCardConfig();
        config.textColor = 0xFF4A4A4A;
        config.titleColor = 0xFF4A4A4A;
        config.btnColor[0] = 0xFF14D6BD;
        config.btnTextColor = 0xFFFFFFFF;
        config.beginColor = 0xFAFAFAFA;
        config.cardStyle = 1;
        // Ads with sid 1 take their image and button clickability from FeedbackClickWindow. Ads
        // that AdvUtils reports as sid three get a white-to-translucent gradient in place of the
        // default background.
        if (advData.sid == 1) {
            config.imageClickable = FeedbackClickWindow.Companion.isImageClickable();
            config.fbBtnClickable = FeedbackClickWindow.Companion.isButtonClickable();
        }
        if (AdvUtils.isSidThree(advData)) {
            config.beginColor = 0xFFffffff;
            config.endColor = 0x3d000000;
        }
        // A null result places nothing. A click on the card asks for a new batch without force.
        IContract.IAdvView<AdvData, AdvCardConfig> it = MagicAds.getAdCardView(AppContextHolder.getContext(), advData, config, R.layout.ads_card_item_charging_native_tm_small_transparency1);
        if (it == null) {
            return null;
        } else {
            it.addAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    startRequest(false);
                }
            });
            return it.getItemView();
        }
    }

    /**
     * Returns true only when a request was started. force clears the in-flight mark so a request
     * always starts; without it, a call made while requesting is set does nothing. loaded is
     * cleared so tryShow draws nothing until a new load.
     */
    private boolean startRequest(boolean force) {
        boolean result = false;
        if (force) {
            requesting.set(false);
        }
        if (!requesting.get()) {
            requesting.set(true);
            loaded.set(false);
            if (!VipUtil.isVip()) {
                AdvDataHelper.getInstance().beginRequestAdvGroup(groupId);
            }
            result = true;
        }
        return result;
    }
}
