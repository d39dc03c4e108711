/*
 * Shows one full-page ad card in portrait, chosen by the page type passed in the launching intent.
 * onCreate maps the "type" extra to an ad position and calls requestAdvGroup. That method starts
 * the loading animation and a 1500 ms timer, then asks AdvDataHelper for ads. The result comes
 * back as an AdvEvent on the EventBus main thread. tryShowAd runs only after both the timer has
 * fired and the data has loaded. It then either hands the first AdvData to showAdView or switches
 * the layout to its refresh state. The back key is swallowed, so the page is left through the
 * close button.
 */
package com.qihoo.mm.camera.lucky;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.AdvCardType;
import com.prirara.module.ads.keep.IContract;
import com.prirara.module.ads.keep.MagicAds;
import com.prirara.module.sdk.AdListener;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.meldabex.adv.help.eventbus.AdvEvent;
import com.qihoo.adv.AdvUtils;
import com.qihoo.adv.card.BaseAdvCard;
import com.qihoo.adv.card.NormalAdvCard;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.db.util.EmptyUtil;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LuckyActivity extends BaseActivity {

    private LuckyLayout luckyLayout;
    /**
     * True from the moment requestAdvGroup starts a request until the matching AdvEvent is
     * consumed. The compareAndSet calls on both sides mean repeated refresh taps start no second
     * request, and a duplicate event is handled once.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);
    /**
     * Reused buffer that getAdvData fills. It is emptied through AdvUtils.clearAdvList before each
     * fill and again in onDestroy.
     */
    private List<AdvData> advDataList = new ArrayList<AdvData>();
    /**
     * Created the first time showAdView succeeds and reused after that. While it is null, the
     * refresh button and ad clicks do nothing.
     */
    private NormalAdvCard advController;

    /**
     * Serves both as the request key and as the filter for incoming AdvEvents, which are compared
     * by mid.
     */
    private int adPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        luckyLayout = new LuckyLayout(context);
        luckyLayout.setListener(layoutListener);
        setContentView(luckyLayout);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // getExtras() must be non-null here. A missing "type" key reads as 0, which maps to
        // position 454.
        Bundle extras = getIntent().getExtras();
        int pageType = extras.getInt("type");
        adPosition = mapTypeToPosition(pageType);
        requestAdvGroup();
    }

    /**
     * Type 1 gives 354 and type 2 gives 358. Every other value, including 0 from a missing extra,
     * gives 454.
     */
    private int mapTypeToPosition(int type) {
        switch (type) {
            case 1:
                return 354;
            case 2:
                return 358;
            default:
                return 454;
        }
    }

    LuckyLayout.LayoutListener layoutListener = new LuckyLayout.LayoutListener() {
        @Override
        public void onClose() {
            finish();
            // Passing 0, 0 right after finish() turns off the exit transition animation.
            overridePendingTransition(0, 0);
        }

        @Override
        public void onRefresh() {
            requestAdvGroup();
        }

        @Override
        public void onRefreshButton() {
            // The button is hidden only when the controller reports that a request actually
            // started. Before the first ad has been shown, advController is null and the tap is
            // ignored.
            if (advController != null && advController.startRequest(false)) {
                luckyLayout.hideRefreshButton();
            }
        }
    };

    private void requestAdvGroup() {
        // Acts only when no request is outstanding, so a refresh during loading neither restarts
        // the timer nor sends a second request.
        if (requesting.compareAndSet(false, true)) {
            // Removing the pending timer before reposting keeps one timeout alive per request.
            // Both gates are reset so a previous result cannot pass tryShowAd.
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, 1500);
            timeoutPassed = false;
            advLoaded = false;
            luckyLayout.showLoading();
            AdvDataHelper.getInstance().beginRequestAdvGroup(adPosition);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AdvEvent advEvent) {
        int mid = advEvent.getMid();
        // Events for other ad positions are ignored.
        if (adPosition == mid) {
            // Only the first event after a request is consumed; later ones find requesting already
            // false.
            if (requesting.compareAndSet(true, false)) {
                AdvUtils.clearAdvList(advDataList);
                AdvDataHelper.getInstance().getAdvData(mid, advDataList);
                advLoaded = true;
                tryShowAd();
            }
        }
    }

    /**
     * Two gates for tryShowAd, which is called by whichever finishes second. Example: if data
     * arrives at 400 ms, advLoaded becomes true but nothing shows until the 1500 ms timer sets
     * timeoutPassed. If data arrives at 2000 ms, the timer has already fired and the event call
     * shows the ad at once.
     */
    private boolean timeoutPassed = false;
    private boolean advLoaded = false;
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            timeoutPassed = true;
            tryShowAd();
        }
    };

    /**
     * Only the first entry of the list is displayed. An empty list and a card that cannot be built
     * both lead to the refresh container.
     */
    private void tryShowAd() {
        if (timeoutPassed && advLoaded) {
            if (EmptyUtil.isNotEmpty(advDataList)) {
                AdvData data = advDataList.get(0);
                boolean success = showAdView(data);
                if (!success) {
                    luckyLayout.showRefreshContainer();
                }
            } else {
                luckyLayout.showRefreshContainer();
            }
        }
    }

    /**
     * Returns true only when MagicAds produces a card and that card has a non-null item view. In
     * that case the view is placed in the layout and the controller exists afterwards.
     */
    private boolean showAdView(final AdvData data) {
        boolean ret = false;

        AdvCardConfig config = new AdvCardConfig();
        // For source id 33 the card background begin color becomes 0, and the 10 dp side margins
        // are skipped further down.
        final boolean admobAdvData = (data.sid == 33);
        config.isComplain = false;
        config.titleColor = 0xFF1E1E1E;
        config.textColor = 0xFF9B9B9B;
        config.btnColor[0] = 0xFF14D6BD;
        config.btnTextColor = 0xFFFFFFFF;
        config.btnCorner = 0;
        config.beginColor = 0xFAFAFAFA;
        if (admobAdvData) {
            config.beginColor = 0;
        }

        IContract.IAdvView<AdvData, AdvCardConfig> adCardView = MagicAds.getAdCardView(context.getApplicationContext(), data, AdvCardType.TYPE_ADV_NORMAL, config);

        if (adCardView != null) {
            final View adView = adCardView.getItemView();
            if (adView != null) {
                // Clicking the shown ad makes the controller request a new ad.
                adCardView.addAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        if (advController != null) {
                            advController.startRequest(false);
                        }
                    }
                });

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                if (!admobAdvData) {
                    lp.leftMargin = ScreenUtil.dpToPx(getApplicationContext(), 10F);
                    lp.rightMargin = ScreenUtil.dpToPx(getApplicationContext(), 10F);
                }

                // Replaces whatever the ad container held and starts the layout's entrance
                // animation.
                luckyLayout.addAdView(adView, lp, data);

                // The controller is built once, on the first successful display, and attaches to
                // the same container that addAdView fills.
                if (advController == null) {
                    advController = new NormalAdvCard(adPosition);
                    //把广告 banerview 添加到 容器中
                    advController.attachTo(luckyLayout.getAdContainer());
                    advController.setListener(new BaseAdvCard.AdvCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResult(boolean success) {
                            // Called with any result, success or not: the refresh button is shown
                            // again so the user can retry.
                            if (luckyLayout != null) {
                                luckyLayout.showRefreshButton();
                            }
                        }
                    });
                }
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Left empty on purpose so the back key does nothing; only the close button finishes the page.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (luckyLayout != null) {
            // Clearing the listener stops clicks that arrive after destruction from calling back
            // into this finished activity.
            luckyLayout.setListener(null);
        }
        if (advDataList != null && !advDataList.isEmpty()) {
            AdvUtils.clearAdvList(advDataList);
        }
        if (luckyLayout != null) {
            luckyLayout.clearAdContainer();
        }
        if (advController != null) {
            advController.release();
        }
    }
}
