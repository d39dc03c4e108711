/*
 * Editor chrome made of a header and a bottom bar that slide out of view to hide and back in to
 * show, with a compare button that fades along with them when visible. hideDelayed debounces hide
 * by 300 ms. The compare button can be dimmed and made unresponsive to presses without hiding it.
 */
package com.qihoo.mm.camera.widget.editimg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.MessageHandlerWrapper;

public class EditToolLayout extends RelativeLayout {
    private static String TAG = "EditToolLayout";

    private View headerContainer;

    private View bottomContainer;

    private View compareLayout;

    private DownUpView compareView;


    private AnimationSet showBottomSet, showHeaderSet, hideBottomSet,
            hideHeaderSet, hideCompareSet, showCompareSet;

    private Animation.AnimationListener showListener, hideListener;

    private MessageHandlerWrapper handler = new MessageHandlerWrapper();

    public EditToolLayout(Context context) {
        super(context);
    }

    public EditToolLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up the views from the inflated layout, so initViews cannot run before inflation has
     * finished.
     */
    private void initViews() {
        compareView = (DownUpView) findViewById(R.id.compare_view);
        compareLayout = findViewById(R.id.compare_layout);
        headerContainer = findViewById(R.id.edit_header_container);
        bottomContainer = findViewById(R.id.edit_normal_bottom_container);
        // swallow clicks so they do not reach the views below
        bottomContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        initViews();
    }

    /**
     * The header slides up and the bottom bar slides down by their own heights over 200 ms. Both
     * use hideListener, so the layout becomes GONE as soon as either slide ends.
     */
    public void hide() {
        if (hideListener == null) {
            hideListener = new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationStart(Animation animation) {

                }
            };
        }
        if (hideBottomSet == null) {
            hideBottomSet = new AnimationSet(true);
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF,
                    0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 1F);
            hideBottomSet.setDuration(200);
            hideBottomSet.addAnimation(ta);
            hideBottomSet.setAnimationListener(hideListener);
        }

        if (hideHeaderSet == null) {
            hideHeaderSet = new AnimationSet(true);
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF,
                    0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, -1F);
            hideHeaderSet.setDuration(200);
            hideHeaderSet.addAnimation(ta);
            hideHeaderSet.setAnimationListener(hideListener);
        }
        if (hideCompareSet == null) {
            hideCompareSet = new AnimationSet(true);
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0f);
            hideCompareSet.setDuration(200);
            hideCompareSet.addAnimation(alpha);
        }
        headerContainer.startAnimation(hideHeaderSet);
        bottomContainer.startAnimation(hideBottomSet);
        // Only a visible compare layout is faded, so a hidden one stays hidden.
        if (compareLayout.getVisibility() == View.VISIBLE) {
            compareLayout.startAnimation(hideCompareSet);
        }
    }

    /**
     * Removes any pending hide first, so calls within 300 ms collapse into one hide.
     */
    public void hideDelayed() {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 300L);
    }


    /**
     * Never changes visibility. False stops compareView from reporting presses and passes 0.4
     * instead of 1.0 to ViewHelper.setAlpha.
     */
    public void setCompareLayoutVisible(boolean val) {
        compareView.setCanClick(val);
        if (val) {
            ViewHelper.setAlpha(compareLayout, 1.0F);
        } else {
            ViewHelper.setAlpha(compareLayout, 0.4f);
        }
    }

    /**
     * Reverses hide: the header slides down from above and the bottom bar rises from below while
     * fading in from 0.7 alpha, all over 200 ms. The layout is made visible after the animations
     * start; the listeners do nothing.
     */
    public void show() {
        if (showListener == null) {
            showListener = new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationStart(Animation animation) {

                }
            };
        }
        if (showBottomSet == null) {
            showBottomSet = new AnimationSet(true);
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF,
                    0F, Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0F);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 1f);
            showBottomSet.setDuration(200);
            showBottomSet.addAnimation(alphaAnimation);
            showBottomSet.addAnimation(ta);
            showBottomSet.setAnimationListener(showListener);
        }
        if (showHeaderSet == null) {
            showHeaderSet = new AnimationSet(true);
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF,
                    0F, Animation.RELATIVE_TO_SELF, -1F, Animation.RELATIVE_TO_SELF, 0F);
            showHeaderSet.setDuration(200);
            showHeaderSet.addAnimation(ta);
            showHeaderSet.setAnimationListener(showListener);
        }
        if (showCompareSet == null) {
            showCompareSet = new AnimationSet(true);
            AlphaAnimation alpha = new AlphaAnimation(0f, 1.0f);
            showCompareSet.setDuration(200);
            showCompareSet.addAnimation(alpha);
        }
        headerContainer.startAnimation(showHeaderSet);
        bottomContainer.startAnimation(showBottomSet);
        if (compareLayout.getVisibility() == View.VISIBLE) {
            compareLayout.startAnimation(showCompareSet);
        }
        setVisibility(View.VISIBLE);
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

}
