/*
 * Full-page frame with three visual states: a loading image showing a LuckyDrawable, an ad
 * container, and a refresh container. Taps on the close, refresh icon and refresh button views are
 * forwarded to a LayoutListener. addAdView runs one sequence. It places the ad view and plays the
 * drawable's enter animation. After that, the ad container scales and fades in while the loading
 * image fades out, and the refresh button appears at the end. The ad impression is reported only
 * when the container's entrance finishes. Animations use both the framework animator classes and
 * nineoldandroids, with separate listener types.
 */
package com.qihoo.mm.camera.lucky;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldabex.adv.help.AdvReportHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.qihoo.mm.camera.R;

public class LuckyLayout extends FrameLayout {

    private ImageView luckyAnimImage;
    private FrameLayout adContainer;
    private LinearLayout refreshContainer;
    private ImageView closeButton, refreshIcon;
    private ImageView refreshButton;

    /**
     * May be null. Every click handler checks it first, so clearing it simply turns the buttons
     * off.
     */
    public LayoutListener listener = null;

    public LuckyLayout(Context context) {
        super(context);
        init(context);
    }

    public LuckyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LuckyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors end here. The LuckyDrawable set on the loading image is what
     * showLoading and addAdView later cast back.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.lucky_layout, this);

        refreshButton = (ImageView) findViewById(R.id.refresh_btn);
        luckyAnimImage = (ImageView) findViewById(R.id.lucky_anim_Image);
        luckyAnimImage.setImageDrawable(new LuckyDrawable(getContext()));
        adContainer = (FrameLayout) findViewById(R.id.adv_container);
        refreshContainer = (LinearLayout) findViewById(R.id.refresh_container);
        closeButton = (ImageView) findViewById(R.id.close);
        refreshIcon = (ImageView) findViewById(R.id.refresh);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        refreshIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });

        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefreshButton();
                }
            }
        });
    }

    /**
     * Hides the ad and refresh views and grows the loading image from half size and half opacity
     * to full over 500 ms. It also restarts the drawable's arrow animation.
     */
    public void showLoading() {
        luckyAnimImage.setVisibility(VISIBLE);
        adContainer.setVisibility(GONE);
        refreshContainer.setVisibility(GONE);
        com.nineoldandroids.animation.ObjectAnimator.ofFloat(luckyAnimImage, "Alpha", 0.5f, 1f).setDuration(500).start();
        com.nineoldandroids.animation.ObjectAnimator.ofFloat(luckyAnimImage, "ScaleX", 0.5f, 1f).setDuration(500).start();
        com.nineoldandroids.animation.ObjectAnimator.ofFloat(luckyAnimImage, "ScaleY", 0.5f, 1f).setDuration(500).start();
        ((LuckyDrawable) luckyAnimImage.getDrawable()).startAnimation();
    }

    public void clearAdContainer() {
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    /**
     * A null view is ignored. Otherwise earlier ad views are removed first, so the container holds
     * one ad, and null layout params fall back to the container's defaults.
     */
    public void addAdView(View adView, FrameLayout.LayoutParams layoutParams, final AdvData advData) {
        if (adView == null) {
            return;
        }
        adContainer.removeAllViews();
        if (layoutParams == null) {
            adContainer.addView(adView);
        } else {
            adContainer.addView(adView, layoutParams);
        }
        ((LuckyDrawable) luckyAnimImage.getDrawable()).playEnter(new Runnable() {
            @Override
            public void run() {
                playAdEntrance(advData);

                ObjectAnimator animator = ObjectAnimator.ofFloat(luckyAnimImage, "Alpha", 1f, 0f);
                animator.setDuration(500);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // At the start of the 500 ms fade, the ad container becomes visible while
                        // the loading image is still on screen and fading out over it.
                        luckyAnimImage.setVisibility(VISIBLE);
                        adContainer.setVisibility(VISIBLE);
                        refreshContainer.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once the fade ends, the loading image is removed from layout and the
                        // refresh button is shown.
                        luckyAnimImage.setVisibility(GONE);
                        showRefreshButton();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        });
    }

    /**
     * 广告进场动画
     */
    private void playAdEntrance(final AdvData advData) {
        // Scale on both axes and alpha run together from 0 to 1 over 1000 ms, with ease-in-out
        // timing.
        com.nineoldandroids.animation.ObjectAnimator scaleXAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(adContainer, "scaleX", 0f, 1f);
        scaleXAnim.setDuration(1000);
        scaleXAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        com.nineoldandroids.animation.ObjectAnimator scaleYAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(adContainer, "scaleY", 0f, 1f);
        scaleYAnim.setDuration(1000);
        scaleYAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        com.nineoldandroids.animation.ObjectAnimator alphaAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(adContainer, "alpha", 0f, 1f);
        alphaAnim.setDuration(1000);
        alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        animatorSet.playTogether(scaleXAnim, scaleYAnim, alphaAnim);

        animatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                // The ad show is reported only after the entrance animation ends, with the AdvData
                // passed in to addAdView.
                AdvReportHelper.reportAdvShow(getContext().getApplicationContext(), advData);
                LuckyLayout.this.invalidate();
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }
        });

        animatorSet.start();
    }

    /**
     * State used when no ad could be shown: only the refresh container is visible.
     */
    public void showRefreshContainer() {
        luckyAnimImage.setVisibility(GONE);
        adContainer.setVisibility(GONE);
        refreshContainer.setVisibility(VISIBLE);
    }

    /**
     * The ad controller in the activity attaches to this same container.
     */
    public ViewGroup getAdContainer() {
        return adContainer;
    }

    /**
     * The refresh button's visibility is changed separately from the three states above.
     */
    public void showRefreshButton() {
        refreshButton.setVisibility(VISIBLE);
    }

    public void hideRefreshButton() {
        refreshButton.setVisibility(GONE);
    }

    public void setListener(LayoutListener listener) {
        this.listener = listener;
    }

    public interface LayoutListener {
        void onClose();
        void onRefresh();
        void onRefreshButton();
    }
}
