/*
 * Shows the ad that PushAdvManager stored before this screen was launched, either as an inline
 * card or by passing it to the full-screen interstitial. On create, the layout is inflated and the
 * push kind and ad kind are read from the launching intent. A stats event is reported, and then
 * the ad is placed into rootLayout through advLayout. Tapping the root layout closes the page, and
 * clicking the card posts message 1 to the handler, which closes the page one second later. If the
 * manager holds no ad, the activity finishes at once.
 */
package com.qihoo.adv.pushadv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.AdvCardType;
import com.prirara.module.ads.keep.IContract;
import com.prirara.module.ads.keep.MagicAds;
import com.prirara.module.sdk.AdListener;
import com.meldabex.adv.help.entity.AdvData;
import com.qihoo.adv.interstitial.InterstitialAds;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.lang.ref.WeakReference;

/**
 * 推送广告展示页
 */
public class PushAdvActivity extends Activity implements View.OnClickListener {
    protected Context context;
    protected LocaleManager localeHelper = LocaleManager.getInstance();

    private LinearLayout advLayout;
    private FrameLayout rootLayout;

    /**
     * Carries the delayed close after an ad click; it is built with the activity, so it is bound
     * to the looper of the thread that creates the activity.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    /**
     * Value 1 means the dialog path; any other value, including the default 0 when the extra is
     * absent, takes the notification branch.
     */
    private int pushType;//推送类型
    /**
     * Only consulted when pushType is 1: value 2 selects the full-screen interstitial and any
     * other value shows the card.
     */
    private int pushAdType;//点击推送弹框的广告类型

    /**
     * Holds the activity weakly so a pending delayed message does not keep a finished activity
     * reachable; messages that arrive after it has been collected are dropped.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<PushAdvActivity> activityRef;

        public ActivityHandler(PushAdvActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef == null || activityRef.get() == null || msg==null) {
                return;
            }
            activityRef.get().handleActivityMessage(msg);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_push_adv_layout);
        init();
    }

    /**
     * 获取点击推送后的下一页意图
     *
     * @param context
     * @param type    推送类型
     */
    public static Intent createIntent(Context context, int type) {
        // FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-activity context; only
        // push_adv_type is set here, so pushAdType stays 0 and the card path is taken unless
        // push_adv_ad_type is added.
        Intent intent = new Intent(context, PushAdvActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("push_adv_type", type);
        return intent;
    }

    private void init() {
        // The application context, not this activity, is later passed to MagicAds to build the
        // card view.
        context = AppContextHolder.getContext();

        rootLayout = findViewById(R.id.layout);
        advLayout = findViewById(R.id.adv_layout);

        rootLayout.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras default to 0 when missing, which leads to the notification stats event
            // and to the card display.
            pushType = intent.getIntExtra("push_adv_type", 0);
            pushAdType = intent.getIntExtra("push_adv_ad_type", 0);
        }
        // Reads the ad that the manager stored with setAdvData before launching this page; nothing
        // here clears it.
        AdvData advData = PushAdvManager.getInstance().getAdvData();
        showAdv(advData);
    }

    private void showAdv(AdvData advData) {
        if (advData != null) {
            //弹框
            if (pushType == 1) {
                if (pushAdType == 1) {
                    StatsReporter.report(35031);
                } else {
                    StatsReporter.report(35033);
                }
            } else {//通知栏
                StatsReporter.report(35032);
            }
            if (pushType == 1 && pushAdType == 2) {
                //全屏
                InterstitialAds.showAd(AppContextHolder.getContext(), advData);
                // The interstitial is shown with the application context, so this page has nothing
                // left to display and closes.
                finish();
            } else {
                showAdCard(advData, rootLayout);
            }
        } else {
            // No stored ad: the page closes without reporting anything.
            finish();
        }
    }

    private void showAdCard(AdvData advData, final ViewGroup parent) {
        AdvCardConfig cfg = new AdvCardConfig();
        cfg.isComplain = false;
        cfg.beginColor = 0xFAFAFAFA;
        IContract.IAdvView<AdvData, AdvCardConfig> view = MagicAds.getAdCardView(context, advData,
                AdvCardType.TYPE_ADV_NORMAL, cfg);
        // When no view can be built for the ad, the page stays open with its original layout until
        // the root is tapped.
        if (view != null) {
            // A click schedules message 1 after 1000 ms, and handleActivityMessage turns it into
            // finish.
            view.addAdListener(new AdListener() {
                @Override public void onAdClicked() {
                    // 点击广告后延迟关闭页面
                    handler.sendEmptyMessageDelayed(1, 1000L);
                }
            });
            // Both containers are emptied so that the card ends up as the only content: advLayout
            // holds only the card and parent holds only advLayout.
            parent.removeAllViews();
            advLayout.removeAllViews();

            View itemView = view.getItemView();
            // Ads with sid 33 are shrunk to 90% in place. All others instead get 16 dp left and
            // right margins, written into advLayout's existing params, which apply when it is
            // added to parent.
            if (33 == advData.sid) {
                itemView.setScaleX(0.9f);
                itemView.setScaleY(0.9f);
            } else {
                FrameLayout.LayoutParams localLayoutParams =
                        (FrameLayout.LayoutParams) advLayout.getLayoutParams();
                localLayoutParams.rightMargin =
                        ScreenUtil.dpToPx(AppContextHolder.getContext(), 16);
                localLayoutParams.leftMargin =
                        ScreenUtil.dpToPx(AppContextHolder.getContext(), 16);
            }

            advLayout.addView(view.getItemView());
            parent.addView(advLayout);
        }
    }

    @Override public void onClick(View v) {
        // Only the root layout is registered for clicks in init, so only a tap on it closes the
        // page here.
        switch (v.getId()) {
            case R.id.layout:
                finish();
                break;
            default:
                break;
        }
    }

    private void handleActivityMessage(Message msg) {
        // Only message 1, sent after an ad click, is acted on; any other message is ignored.
        switch (msg.what) {
            case 1:
                finish();
                break;
        }
    }
}
