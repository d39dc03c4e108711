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
import com.nineoldandroids.a.c;
import com.nineoldandroids.a.j;
import com.qihoo.mm.camera.R;

/**
 * Switches between three states: loading animation, ad, and refresh panel. The ad container holds
 * at most one ad view.
 */
public class LuckyLayout extends FrameLayout {

    private ImageView luckyAnimImage;
    private FrameLayout adContainer;
    private LinearLayout refreshContainer;
    private ImageView closeButton, refreshIcon;
    private ImageView refreshButton;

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
     * Every constructor inflates lucky_layout into this view. The casts of luckyAnimImage's
     * drawable to LuckyDrawable elsewhere rely on the drawable set here.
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
                // Clicks are ignored while no listener is set, which is how LuckyActivity detaches
                // on destroy.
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
     * Hides the ad and the refresh panel, then restarts the drawable's animation from the
     * rotation.
     */
    public void showLoading() {
        luckyAnimImage.setVisibility(VISIBLE);
        adContainer.setVisibility(GONE);
        refreshContainer.setVisibility(GONE);
        j.a(luckyAnimImage, "Alpha", 0.5f, 1f).b(500).a();
        j.a(luckyAnimImage, "ScaleX", 0.5f, 1f).b(500).a();
        j.a(luckyAnimImage, "ScaleY", 0.5f, 1f).b(500).a();
        ((LuckyDrawable) luckyAnimImage.getDrawable()).startAnimation();
    }

    public void clearAdContainer() {
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    /**
     * A null view leaves the current state unchanged. The new ad replaces any earlier one before
     * the enter sequence starts.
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
                // The ad grows in over 1000 ms while the loading image fades out over 500 ms. Both
                // start here, after the drawable's enter move has ended.
                playAdEntrance(advData);

                ObjectAnimator animator = ObjectAnimator.ofFloat(luckyAnimImage, "Alpha", 1f, 0f);
                animator.setDuration(500);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The container becomes visible only now, so the ad is not seen before the
                        // drawable's enter move ends.
                        luckyAnimImage.setVisibility(VISIBLE);
                        adContainer.setVisibility(VISIBLE);
                        refreshContainer.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The refresh button appears once the loading image is gone, about halfway
                        // through the ad entrance.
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
        j scaleXAnim = j.a(adContainer, "scaleX", 0f, 1f);
        scaleXAnim.b(1000);
        scaleXAnim.a(new AccelerateDecelerateInterpolator());

        j scaleYAnim = j.a(adContainer, "scaleY", 0f, 1f);
        scaleYAnim.b(1000);
        scaleYAnim.a(new AccelerateDecelerateInterpolator());

        j alphaAnim = j.a(adContainer, "alpha", 0f, 1f);
        alphaAnim.b(1000);
        alphaAnim.a(new AccelerateDecelerateInterpolator());

        c mAnimatorSet = new c();
        mAnimatorSet.a(scaleXAnim, scaleYAnim, alphaAnim);

        mAnimatorSet.a(new com.nineoldandroids.a.a.a_2() {
            @Override
            public void onAnimationStart(com.nineoldandroids.a.a animation) {

            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.a.a animation) {
                // The show is reported when the entrance ends, not when the view is added.
                AdvReportHelper.reportAdvShow(getContext().getApplicationContext(), advData);
                LuckyLayout.this.invalidate();
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.a.a animation) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.a.a animation) {

            }
        });

        mAnimatorSet.a();
    }

    /**
     * Used both when no ad arrived and when the SDK could not build a view.
     */
    public void showRefreshContainer() {
        luckyAnimImage.setVisibility(GONE);
        adContainer.setVisibility(GONE);
        refreshContainer.setVisibility(VISIBLE);
    }

    /**
     * The activity attaches its NormalAdvCard to this container.
     */
    public ViewGroup getAdContainer() {
        return adContainer;
    }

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
