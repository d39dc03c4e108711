/*
 * Popup window base with a fixed 300dp width and wrapped height; focus and outside touch are on by
 * default. The background drawable is tied to outside touch and is applied only while outside
 * touch is on. Each show method records the anchor, shows the window and starts a scale animator,
 * and dismiss starts a reverse one; both animators only feed applyScale. Content views get a key
 * listener so the back key dismisses the popup.
 */
package com.prirara.module.ads.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.prirara.module.kit.Log;
import com.meldabex.adv.help.AdvEnv;

public class BasePopupWindow extends PopupWindow {

    private static boolean debug = AdvEnv.DEBUG;

    private Context context;
    private View contentView;
    private View anchorView;
    private Drawable background;
    /**
     * Far end of both scale animators: showing runs 1.0 to 0.88, and dismissing runs 0.88 back to
     * 1.0.
     */
    private float scale = 0.88f;

    public BasePopupWindow(Context context) {
        super();
        this.context = context;
        initWindow();
    }

    /**
     * Turning outside touch on applies the stored background, or a transparent ColorDrawable when
     * none was set. Turning it off removes the background from the window but keeps the stored one
     * for later.
     */
    @Override public void setOutsideTouchable(boolean touchable) {
        super.setOutsideTouchable(touchable);
        if (touchable) {
            if (background == null) {
                background = new ColorDrawable(Color.TRANSPARENT);
            }
            super.setBackgroundDrawable(background);
        } else {
            super.setBackgroundDrawable(null);
        }
    }

    @Override public void setBackgroundDrawable(Drawable background) {
        this.background = background;
        // Re-applies through setOutsideTouchable so a new drawable is shown only while outside
        // touch is on.
        setOutsideTouchable(isOutsideTouchable());
    }

    private void initWindow() {
        setAnimationStyle(android.R.style.Animation_Dialog);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 300dp in pixels; at density 2.0 this is 600 px.
        setWidth(dpToPx(getContext(), 300));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    @Override public void setContentView(View contentView) {
        if (contentView != null) {
            this.contentView = contentView;
            super.setContentView(contentView);
            contentView.measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.UNSPECIFIED);
            // Makes the back key dismiss the popup while this content has focus.
            bindBackKey(contentView);
        }
    }

    protected View inflateContentView(int layoutResID) {
        contentView = View.inflate(context, layoutResID, null);
        setContentView(contentView);
        return contentView;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Any Throwable from showing, such as a bad window token, is swallowed, so the popup simply
     * does not appear and no animator starts.
     */
    @Override public void showAtLocation(View anchors, int gravity, int x, int y) {
        try {
            anchorView = anchors;
            super.showAtLocation(anchors, gravity, x, y);
            createShowAnimator().start();
        } catch (Throwable e) {
            // ignored
        }
    }

    @Override public void showAsDropDown(View anchors) {
        try {
            anchorView = anchors;
            super.showAsDropDown(anchors);
            createShowAnimator().start();
        } catch (Throwable e) {
            // ignored
        }
    }

    public void showCentered(View anchors) {
        // A null anchor means nothing is shown.
        if (anchors != null) {
            anchorView = anchors;
            int[] location = new int[2];
            anchors.getLocationOnScreen(location);
            // Centers the 300dp window between the anchor's left and right padding. Example: a
            // 1080 px screen, padding 0 and density 3 give (1080 - 900) / 2 = 90.
            int xoff = anchors.getPaddingLeft() + (getScreenWidth() - 2 * anchors.getPaddingLeft() - dpToPx(context, 300)) / 2;
            // Half of the height left below the anchor's top edge after a 24dp margin. With a 1920
            // px screen, the anchor top at 0 and density 3, yoff is (1920 - 0 - 72) / 2 = 924.
            int yoff = (getScreenHeight() - location[1] - dpToPx(getContext(), 24)) / 2;
            if (debug) Log.d("BasePopupWindow", "location[0]=" + location[0] + "\n" + "location[1]=" + location[1] + "\n" + "xoff=" + xoff + "\n" + "yoff=" + yoff);
            showAtLocation(anchors, Gravity.NO_GRAVITY, xoff, yoff);
            createShowAnimator().start();
        }
    }

    @Override public void showAsDropDown(View anchors, int xoff, int yoff) {
        try {
            anchorView = anchors;
            super.showAsDropDown(anchors, xoff, yoff);
            createShowAnimator().start();
        } catch (Throwable e) {
            // ignored
        }
    }

    @Override public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        try {
            anchorView = anchor;
            super.showAsDropDown(anchor, xoff, yoff, gravity);
            createShowAnimator().start();
        } catch (Throwable e) {
            // ignored
        }
    }

    @Override public void dismiss() {
        super.dismiss();
        createDismissAnimator().start();
    }

    /**
     * Runs from 1.0 to scale over 360 ms and passes each frame's value to applyScale.
     */
    private com.nineoldandroids.animation.ValueAnimator createShowAnimator() {
        com.nineoldandroids.animation.ValueAnimator scaleAnimator = com.nineoldandroids.animation.ValueAnimator.ofFloat(1.0f, scale);
        scaleAnimator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                applyScale(value);
            }
        });
        scaleAnimator.setDuration(360);
        return scaleAnimator;
    }

    private com.nineoldandroids.animation.ValueAnimator createDismissAnimator() {
        com.nineoldandroids.animation.ValueAnimator scaleAnimator = com.nineoldandroids.animation.ValueAnimator.ofFloat(scale, 1.0f);
        scaleAnimator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                applyScale(value);
            }
        });
        scaleAnimator.setDuration(320);
        return scaleAnimator;
    }

    private void bindBackKey(View view) {
        if (view != null) {
            // The view must be focusable in touch mode to receive key events at all.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override public boolean onKey(View pView, int keyCode, KeyEvent event) {
                    boolean processed = false;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Only the back key is consumed; every other key returns false and
                            // passes on.
                            processed = true;
                            BasePopupWindow.this.dismiss();
                            break;
                    }
                    return processed;
                }
            });
        }
    }

    @SuppressWarnings("UnusedParameters") private void applyScale(float value) {
        // no-op
    }

    public int getScreenHeight() {
        // Pixel size of the whole display, taken from the context's resources, not the size of the
        // anchor's window.
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    public int getScreenWidth() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, which rounds to the nearest pixel. For example, 1dp at
        // density 1.5 gives 1.5 + 0.5 = 2.0, so 2.
        return (int) (dp * scale + 0.5f);
    }

}
