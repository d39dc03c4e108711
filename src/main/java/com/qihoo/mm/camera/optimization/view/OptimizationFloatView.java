/*
 * Shows a full-width banner at the top of the screen that plays a short optimization sequence for
 * a boost or battery-saving result, then shows an interstitial ad. setData fills the views and
 * posts message 0 after 3 s. The main-looper handler then shows the result and posts message 1
 * after 2 s; that step marks the run finished, dismisses the banner and shows the cached ad. The
 * finished flag is the shared state: while it is false, key events are swallowed, and dismiss
 * discards the preloaded ad instead of keeping it. dismiss also clears every pending handler
 * message, which ends the sequence at any stage.
 */
package com.qihoo.mm.camera.optimization.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.adv.interstitial.InterstitialAds;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.optimization.OptimizationBean;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

public class OptimizationFloatView extends BaseOverlayView<OptimizationBean> implements View.OnKeyListener {

    private OptimizationBean bean;
    /**
     * Starts true, so keys pass through and dismiss keeps the ad until setData runs. setData sets
     * it false and message 1 sets it back to true.
     */
    private boolean finished = true;
    private LinearLayout processLayout;
    private ImageView iconView;
    private LocaleTextView contentText;
    /**
     * Holds the result text last built by showResult; it is null until a result has been shown.
     */
    public String statusText;

    private FrameLayout iconBgLayout;
    private ImageView iconBgView;

    private final View contentView;
    private WindowManager.LayoutParams layoutParams;
    private Animation rotateAnimation;
    private final LocaleManager localeManager;

    public OptimizationFloatView(Context context) {
        super(context);
        contentView = inflateLayout(R.layout.float_view_optimization_view);
        localeManager = LocaleManager.getInstance();
        initViews();
        setOnKeyListener(this);
        // The ad is preloaded here for non-VIP users so that showInterstitialAd shows it when the
        // sequence ends.
        if (!VipUtil.isVip()) {
            InterstitialAds.preloadAd(659);
        }
    }

    /**
     * Stops the spinning icon and pops the icon and its background in with a horizontal scale. It
     * then swaps to the done icon and formats bean.result into the text. For POWER_SAVING the
     * value gets "mins" appended, so a result of "30" is passed as "30mins".
     */
    private void showResult() {
        stopRotation();
        playScaleAnimation();

        iconView.setBackgroundDrawable(AppContextHolder.getResources().getDrawable(R.drawable.ic_over));
        switch (bean.type) {
            case BOOST:
                statusText = String.format(localeManager.getString(R.string.optimization_boosted_by), bean.result);
                iconBgLayout.setBackgroundResource(R.drawable.optimization_boost_bg);
                break;
            case POWER_SAVING: // extend battery
                String minutes = bean.result;
                statusText = localeManager.getString(R.string.optimization_extended_by, minutes + "mins");
                iconBgLayout.setBackgroundResource(R.drawable.optimization_battery_bg);
                break;
        }
        contentText.setText(statusText);
    }

    /**
     * Both types cancel the same shared rotation. POWER_SAVING also hides the clock background
     * image that setData made visible.
     */
    private void stopRotation() {
        switch (bean.type) {
            case BOOST:
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                }
                break;
            case POWER_SAVING: // extend battery
                iconBgView.setVisibility(GONE);
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                }
                break;
        }
        iconView.clearAnimation();
    }

    /**
     * Both branches put the same infinitely repeating rotation on iconView. Only the BOOST path in
     * setData also forces it to start at once, through startRotateIfIdle.
     */
    private void loadRotateAnimation() {
        switch (bean.type) {
            case BOOST:
                rotateAnimation = AnimationUtils.loadAnimation(hostContext, R.anim.optimization_rotate_action);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                iconView.setAnimation(rotateAnimation);
                break;
            case POWER_SAVING: // extend battery
                rotateAnimation = AnimationUtils.loadAnimation(hostContext, R.anim.optimization_rotate_action);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                iconView.setAnimation(rotateAnimation);
                break;
        }
    }

    private void playScaleAnimation() {
        // X scales from 0 to 1 around the centre while Y stays at 1, so the icon widens into place
        // over 500 ms. The single Animation object drives both views.
        Animation animation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        iconBgLayout.setAnimation(animation);
        iconView.setAnimation(animation);
    }

    private void initViews() {
        processLayout = (LinearLayout) contentView.findViewById(R.id.ll_optimization_process);
        iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
        contentText = (LocaleTextView) contentView.findViewById(R.id.tv_optimization_content);
        iconBgLayout = (FrameLayout) contentView.findViewById(R.id.afl_icon_bg);
        iconBgView = (ImageView) contentView.findViewById(R.id.iv_icon_bg);
    }

    @Override
    protected void setParams(WindowManager.LayoutParams params) {
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.gravity = Gravity.TOP;
        layoutParams = params;

        super.setParams(params);
    }

    @Override
    public void setData(OptimizationBean data) {
        // Null data or a missing type dismisses at once, without changing finished.
        if (data == null || data.type == null) {
            dismiss();
            return;
        }
        this.bean = data;
        // From here until message 1, key events are consumed and a dismiss discards the preloaded
        // ad.
        finished = false;
        // 旋转动画
        loadRotateAnimation();

        switch (bean.type) {
            case BOOST: /* Boosted */
                StatsReporter.report(25018);

                iconBgLayout.setBackgroundResource(R.drawable.optimization_boost_bg);
                iconView.setBackgroundDrawable(AppContextHolder.getResources().getDrawable(R.drawable.ic_fan));
                contentText.setText(getResources().getString(R.string.optimization_boosting));
                startRotateIfIdle();
                break;
            case POWER_SAVING: /* Battery Saver mode */
                StatsReporter.report(25019);

                iconBgLayout.setBackgroundResource(R.drawable.optimization_battery_bg);
                iconBgView.setVisibility(View.VISIBLE);
                iconBgView.setBackgroundDrawable(AppContextHolder.getResources().getDrawable(R.drawable.ic_optimization_clock));
                iconView.setBackgroundDrawable(AppContextHolder.getResources().getDrawable(R.drawable.ic_optimization_clock_min));
                contentText.setText(String.format(localeManager.getString(R.string.optimization_stopping_battery_consuming_apps), String.valueOf(bean.cleanableCount)));
                break;
            default:
                dismiss();
                break;
        }
        // First stage of the timeline. Message 0 at 3 s shows the result, and message 1 two
        // seconds later ends the run, about 5 s in all.
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    private void startRotateIfIdle() {
        if (rotateAnimation != null && !rotateAnimation.hasStarted()) {
            rotateAnimation.startNow();
        }
    }

    /**
     * Bound to the main looper, so stage changes touch views on the UI thread whatever thread
     * posted them. Message 10 shows the view (see postShow).
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showResult();

                    // 显示进度条, 2秒后消失
                    StatsReporter.report(25020);
                    // Posting the next stage from inside the handler keeps the stages in order. If
                    // dismiss runs first, it removes this message too.
                    handler.sendEmptyMessageDelayed(1, 2000);
                    break;
                case 1:
                    // finished must become true before dismiss. Otherwise dismiss would cancel the
                    // interstitial that showInterstitialAd shows next.
                    SharedPrefs.putBoolean(hostContext, "key_optimization_has_finish", true);
                    processLayout.setVisibility(GONE);
                    finished = true;
                    dismiss();
                    showInterstitialAd();
                    break;
                case 10:
                    show();
                    break;
            }
        }
    };

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                dismiss();
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_HOME) {
                // 忽略HOME键
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the ad preloaded in the constructor under the same placement id; VIP users never had
     * one preloaded.
     */
    private void showInterstitialAd() {
        if (!VipUtil.isVip()) {
            InterstitialAds.showCachedAd(659);
        }
    }

    @Override
    public void dismiss() {
        // Callbacks are cleared first, so no queued stage can show or finish the view after it is
        // gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Dismissing mid-sequence (Back, Menu or bad data) discards the preloaded ad. After
        // message 1, finished is true and the ad is kept for showInterstitialAd.
        if (!finished) {
            InterstitialAds.discardAd(659);
        }
        super.dismiss();
    }

    /**
     * May be called from any thread: show runs later on the main looper when message 10 is
     * handled.
     */
    public void postShow() {
        if (handler != null) {
            handler.sendEmptyMessage(10);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event != null) {
            int action = event.getAction();
            if (!finished) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event != null) {
            int action = event.getAction();
            if (!finished) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
