/*
 * Decorates inflated ad cards. bindAdMarks sets the ad-label background, fills the AdChoices
 * container for sid 1 and binds the MoPub privacy icon for sid 27, using AdViewBinder's sid
 * predicates. The other methods draw rounded backgrounds and run horizontal TranslateAnimations on
 * an ImageView. Each animation moves from -width to width + off and differs only in duration,
 * repetition and whether the view is hidden at the end. The width comes from getWidth(), so these
 * should run after layout; before layout the width is 0 and the view only moves from 0 to off.
 */
package com.prirara.module.ads.card;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.prirara.module.ads.AdsLogTags;
import com.prirara.module.ads.R;
import com.prirara.module.ads.utils.AnimationAdapter;
import com.prirara.module.ads.utils.ViewHelper;
import com.meldabex.adv.help.entity.AdvData;

/**
 * 广告view装饰器
 */
public class AdvViewDecorator implements AdsLogTags {

    public static void bindAdMarks(View card, AdvData ad) {
        if (ad == null || card == null) {
            return;
        }

        // The application context, not the card's, is what AdChoicesView and bindPrivacyIcon
        // receive.
        Context app = card.getContext().getApplicationContext();

        /* 广告标签 */
        View sign = ViewHelper.findView(card, R.id.ads_sign_tips);
        // sid 3 gets the Google left mark and every other sid the default one; a card without the
        // label view is skipped.
        if (sign != null) {
            // 把默认Facebook标识改成google的
            sign.setBackgroundResource(AdViewBinder.isGoogleAd(ad) ? R.mipmap.ads_mark_left_google : R.mipmap.ads_mark_left);
        }

        /* 默认Facebook中心标识 */
        LinearLayout markView = (LinearLayout) ViewHelper.findView(card, R.id.ads_choices_container);
        // For sid 1 the container is emptied and shown. An AdChoicesView is added only when
        // getNativeAd() is a Facebook NativeAd; otherwise the container stays visible but empty.
        if (markView != null && AdViewBinder.isSid1Ad(ad)) {
            markView.removeAllViews();
            markView.setVisibility(View.VISIBLE);

            if (ad.getNativeAd() instanceof NativeAd) {
                markView.addView(new AdChoicesView(app, (NativeAd) ad.getNativeAd(), true));
            }
        }

        ImageView mopubView = (ImageView) ViewHelper.findView(card, R.id.ads_mopub);
        // Only sid 27 binds the privacy icon; for other sids the icon view keeps whatever state
        // its layout gave it.
        if (mopubView != null && AdViewBinder.isSid27Ad(ad)) {
            // bind mopub tag
            AdViewBinder.bindPrivacyIcon(app, ad, mopubView);
        }
    }

    public static void setRoundedBackground(View bkg, int bkgColor, int strokeWidth, int strokeColor, int cornerSize) {
        // A new drawable is built on each call. cornerSize is a pixel radius applied to all four
        // corners, and strokeWidth is in pixels too.
        GradientDrawable drawable = new GradientDrawable();
        //set fill color
        drawable.setColor(bkgColor);
        //set stroke size and color
        drawable.setStroke(strokeWidth, strokeColor);
        //set corner
        drawable.setCornerRadius(cornerSize);

        bkg.setBackgroundDrawable(drawable);
    }

    /**
     * 左侧滑入，无限循环
     */
    public static void startSlideInAnimation(final ImageView button, int off) {
        if (button == null) {
            return;
        }

        // Example: width 100 and off 20 move the view from x -100 to x 120 over 1200 ms,
        // restarting from -100 forever until cleared. The view is made visible when the animation
        // starts.
        int width = button.getWidth();
        TranslateAnimation translateAnimation = new TranslateAnimation(
                -width, width + off, 0, 0);
        translateAnimation.setDuration(1200);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                button.setVisibility(View.VISIBLE);
            }
        });
        button.startAnimation(translateAnimation);
    }

    /**
     * 左侧匀速划出
     */
    public static void startSlideOutAnimation(final ImageView button, int off) {
        if (button == null) {
            return;
        }

        // Same path as the slide-in but run once over 800 ms. The view is set GONE at the end, so
        // it disappears once it has moved off to the right.
        int width = button.getWidth();
        TranslateAnimation translateAnimation = new TranslateAnimation(-width, width + off, 0, 0);
        translateAnimation.setDuration(800);
        translateAnimation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                button.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                button.setVisibility(View.GONE);
            }
        });
        button.startAnimation(translateAnimation);
    }

    /**
     * 往返滑动一次
     */
    public static void startSlideLoopAnimation(final ImageView button, int off, long dura) {

        if (button == null) {
            return;
        }

        int width = button.getWidth();
        TranslateAnimation translateAnimation = new TranslateAnimation(
                -width, width + off, 0, 0);
        // A repeat count of 1 with REVERSE plays forward and then back, so one call lasts 2 * dura
        // ms. fillAfter false puts the view back at its position, and it is then set GONE.
        translateAnimation.setDuration(dura);
        translateAnimation.setRepeatCount(1);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setFillAfter(false);
        translateAnimation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                button.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                button.setVisibility(View.GONE);
            }
        });
        button.startAnimation(translateAnimation);
    }

    /**
     * @param off 偏移量
     */
    public static void startShimmerAnimation(final ImageView button, int off) {
        if (button == null) {
            return;
        }

        // Uses the same values as startSlideInAnimation: 1200 ms, endless restart, made visible on
        // start and never hidden.
        int width = button.getWidth();
        TranslateAnimation translateAnimation = new TranslateAnimation(
                -width, width + off, 0, 0);
        translateAnimation.setDuration(1200);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                button.setVisibility(View.VISIBLE);
            }
        });
        button.startAnimation(translateAnimation);
    }
}
