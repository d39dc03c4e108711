/*
 * Flashes a drawable or a solid colour over all or part of the view: the mask fades in, fades back
 * out, then hides itself. showInternal turns a resource id into a Drawable and picks the rectangle
 * to fill. draw then paints only that drawable in that rectangle, in place of the normal view
 * drawing. Hiding, detaching or any change away from VISIBLE cancels the fade and clears the
 * rectangle, so nothing is drawn until the next show.
 */
package com.qihoo.mm.camera.widget.preivewpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class PreviewMask extends View {


    private ObjectAnimator alphaAnimator;

    private Drawable drawable;
    private Rect bounds;


    public PreviewMask(Context context) {
        this(context, null);
    }

    public PreviewMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimator();
    }

    private void initAnimator() {
        setEnabled(false);
        // Alpha runs 0 to 1 and back to 0 over one duration; the start listener makes the view
        // visible and the end listener hides it.
        alphaAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1.0f, 0.0f);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hide();
            }
        });
    }

    public void show(Rect rect, int resourceId) {
        // The default flash lasts 500 ms.
        showInternal(rect, resourceId, true, 500);
    }

    public void showWithDuration(Rect rect, int resourceId, int duration) {
        showInternal(rect, resourceId, true, duration);
    }

    private void showInternal(Rect rect,int resourceId, boolean animated, int duration) {
        // A null rectangle means the whole view at its current size; before layout that is an
        // empty 0x0 rectangle.
        bounds = rect == null ? new Rect(0,0,getWidth(),getHeight()) : rect;

        // Drawable and mipmap ids load as images and colour ids become a ColorDrawable; any other
        // resource type, or a lookup that throws, leaves the previous drawable in place.
        try {
            String type = getResources().getResourceTypeName(resourceId);
            if ("drawable".equalsIgnoreCase(type) || "mipmap".equalsIgnoreCase(type)) {
                drawable = getResources().getDrawable(resourceId);
            } else if ("color".equalsIgnoreCase(type)) {
                drawable = new ColorDrawable(getResources().getColor(resourceId));
            }
        } catch (Exception e) {
        }
        // With animated false the mask appears at once with no fade and stays until hide is
        // called.
        if (!animated) {
            setVisibility(VISIBLE);
            invalidate();
        } else {
            // Negative durations are clamped to 0.
            alphaAnimator.setDuration(duration < 0 ? 0 : duration);
            alphaAnimator.start();
        }
    }

    public void hide() {
        setVisibility(GONE);
    }


    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        alphaAnimator.cancel();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The drawable's own visible state follows the view's, and the true argument restarts the
        // drawable when it is shown.
        if (drawable != null) {
            drawable.setVisible(visibility == VISIBLE, true);
        }
        // Any state other than VISIBLE stops the fade and drops the rectangle, so draw paints
        // nothing afterwards.
        if (visibility != VISIBLE) {
            alphaAnimator.cancel();
            bounds = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Replaces all normal view drawing: no background is drawn, only the drawable, and only
        // after show has set a rectangle.
        if (drawable != null && bounds != null) {
            drawable.setBounds(bounds);
            drawable.draw(canvas);
        }
    }
}
