/*
 * Edit text that remembers its left and right compound drawables and, on a press that lands in the
 * strip occupied by one of them, calls a listener with LEFT or RIGHT. The left drawable is tested
 * first and the right one only when there is no left drawable. With consumeEvent true, which is
 * the default, the press is turned into a cancel and not handled by the text field; otherwise
 * normal touch handling continues.
 */
package com.qihoo.mm.camera.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qihoo.mm.camera.locale.widget.LocaleEditText;

public class DrawableClickEditText extends LocaleEditText {
    private Drawable rightDrawable;
    private Drawable leftDrawable;
    private DrawableClickListener drawableClickListener;
    private boolean consumeEvent = true;
    /**
     * Pixels by which each hit area is widened on every side.
     */
    private int touchSlop = 0;

    public DrawableClickEditText(Context context) {
        super(context);
    }

    public DrawableClickEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.drawableClickListener = listener;
    }

    public void setConsumeEvent(boolean consume) {
        consumeEvent = consume;
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // The remembered drawables always match the ones currently displayed.
        rightDrawable = right;
        leftDrawable = left;
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawableClickListener != null) {
            // Only the press is tested, so the listener fires on finger down, not on release.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Rect src;
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Because of else-if, a right drawable is never tested while a left one is set.
                if (null != leftDrawable) {
                    src = leftDrawable.getBounds();
                    // The touch point is tested against the drawable's width in from the left padding.
                    // touchSlop is always 0 here, so no extra margin is added.
                    if (x >= getPaddingLeft() - touchSlop
                            && x <= getPaddingLeft() + src.width() + touchSlop
                            && y >= getPaddingTop() - touchSlop
                            && y <= getHeight() - getPaddingBottom() + touchSlop) {
                        drawableClickListener.onDrawableClick(DrawableClickListener.DrawablePosition.LEFT);

                        // Returning false on the down event means this view receives no further
                        // events of that gesture; with consumeEvent false the press falls through
                        // to super, so focus and cursor handling still happen.
                        if (consumeEvent) {
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            return false;
                        }
                    }
                } else if (rightDrawable != null) {
                    // Example: width 400, right padding 20 and a 48-pixel-wide drawable give a hit
                    // range of x from 352 to 380; the vertical range spans the whole content
                    // height, not just the drawable.
                    src = rightDrawable.getBounds();
                    // touch coordinates are relative to this view, so compare against its width
                    if (x >= getWidth() - src.width() - touchSlop
                            && x <= getWidth() - getPaddingRight() + touchSlop
                            && y >= getPaddingTop() - touchSlop
                            && y <= getHeight() - getPaddingBottom() + touchSlop) {
                        drawableClickListener.onDrawableClick(DrawableClickListener.DrawablePosition.RIGHT);

                        if (consumeEvent) {
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            return false;
                        }
                    }
                }
            }
        }
        // Presses outside both strips, other actions, and a missing listener all get normal
        // text-field handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void finalize() throws Throwable {
        rightDrawable = null;
        leftDrawable = null;
        super.finalize();
    }

    /**
     * DrawablePosition tells the listener which side was hit.
     */
    public interface DrawableClickListener {
        public enum DrawablePosition {
            LEFT, RIGHT
        }

        void onDrawableClick(DrawablePosition target);
    }


}
