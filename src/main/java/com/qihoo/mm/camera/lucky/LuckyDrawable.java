/*
 * Draws a filled circle holding an up arrow and a down arrow, and animates them for the loading
 * state. Its size is twice the height of the two stacked arrow bitmaps. The circle fills that
 * square, and the arrow stack is shifted to sit around its center. startAnimation swings the up
 * arrow once, and when the swing ends a repeating wobble takes over. playEnter stops both
 * animations, pushes the arrows apart, then runs a callback. Every animator writes into the
 * rotation or bounceOffset fields and calls invalidateSelf, so draw reads only those fields.
 */
package com.qihoo.mm.camera.lucky;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.qihoo.mm.camera.R;

public class LuckyDrawable extends Drawable {
    private final Rect upBounds;
    private final Rect downBounds;
    private final int intrinsicSize;
    private final int contentHeight;
    private int halfHeight;
    private int bounceOffset = 0;
    private float rotation = 0;
    private Paint paint;
    private final BitmapDrawable upArrow;
    private final BitmapDrawable downArrow;

    private ValueAnimator bounceAnimator;
    private ValueAnimator rotateAnimator;

    public LuckyDrawable(Context context){
        super();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        upArrow = (BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.ic_lucky_up_s);
        downArrow = (BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.ic_lucky_down_s);

        upBounds = new Rect(0, 0, upArrow.getIntrinsicWidth(), upArrow.getIntrinsicHeight());
        // Centers the down arrow horizontally under the up arrow; it is placed directly below it.
        int offsetX = (upArrow.getIntrinsicWidth() - downArrow.getIntrinsicWidth()) >> 1; // diff / 2
        int offsetY = upArrow.getIntrinsicHeight();
        downBounds = new Rect(offsetX, offsetY, downArrow.getIntrinsicWidth() + offsetX, downArrow.getIntrinsicHeight() + offsetY);
        // Example: two arrows 40 px high give contentHeight 80, intrinsicSize 160 and halfHeight
        // 40. The circle then has center (80, 80) and radius 80. The up arrow is drawn from y 40
        // to 80 and the down arrow from 80 to 120.
        contentHeight = upBounds.height() + downBounds.height();
        intrinsicSize = contentHeight << 1; // x2
        halfHeight = contentHeight >> 1; // /2

        paint.setColor(0xFF14D6BD);
    }

    /**
     * Each animator is created once and cancelled if it already exists, so a repeated call starts
     * over instead of stacking listeners. The rotation swings 0, -45, 0, 45, 0 degrees over 800
     * ms. When it ends, the repeating animator takes over and swings between -10 and 10 degrees
     * every 400 ms.
     */
    public void startAnimation() {
        if (bounceAnimator == null) {
            bounceAnimator = ValueAnimator.ofFloat(-10, 10, -10).setDuration(400);
            bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rotation = (Float) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
            bounceAnimator.setRepeatCount(-1);
            bounceAnimator.setRepeatMode(ValueAnimator.REVERSE);
        } else {
            bounceAnimator.cancel();
        }

        if (rotateAnimator == null) {
            rotateAnimator = ValueAnimator.ofFloat(0, -45, 0, 45, 0).setDuration(800);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rotation = (Float) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
            rotateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    bounceAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            rotateAnimator.cancel();
        }

        // Clears any separation left by a previous playEnter so the arrows start out touching.
        bounceOffset = 0;
        rotateAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        // Circle centered in the square with radius contentHeight, so it touches all four edges.
        canvas.drawCircle(contentHeight, contentHeight, contentHeight, paint);
        canvas.drawBitmap(downArrow.getBitmap(), downBounds.left + halfHeight, downBounds.top + halfHeight + bounceOffset, paint);
        canvas.save();
        // The rotation pivots on the circle center and applies only to the up arrow, between save
        // and restore. The down arrow is never rotated.
        canvas.rotate(rotation, contentHeight, contentHeight);
        // bounceOffset moves the two arrows in opposite directions: the down arrow goes lower and
        // the up arrow higher.
        canvas.drawBitmap(upArrow.getBitmap(), upBounds.left + halfHeight, upBounds.top + halfHeight - bounceOffset, paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicSize;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // The corners of the square outside the circle are left undrawn, so the drawable reports
        // itself translucent.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * rotateAnimator is cancelled first because cancelling it also fires its onAnimationEnd, which
     * starts bounceAnimator. That is why bounceAnimator is cancelled after it. A new offset
     * animator is built on every call and runs from 0 to halfHeight / 2 over 400 ms. With
     * halfHeight 40, each arrow moves 20 px away from the center.
     */
    public void playEnter(final Runnable endAction) {
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            rotateAnimator.cancel();
        }
        if (bounceAnimator != null && bounceAnimator.isStarted()) {
            bounceAnimator.cancel();
        }
        rotation = 0;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, halfHeight >> 1).setDuration(400);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bounceOffset = (Integer) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        // The end listener is attached only when there is an action to run, so a null endAction
        // just plays the separation.
        if (endAction != null) {
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (endAction != null) {
                        endAction.run();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        valueAnimator.start();
    }
}
