/*
 * Draws a blurred image as a rounded-rectangle card with a fading blur overlay, sized to the view.
 * Callers pass in a sharp bitmap and a blurred source bitmap through the setters. Once
 * onSizeChanged has recorded the size, rebuildBitmaps renders the sharp image into a view-sized
 * rounded copy and the blurred one into a view-sized rounded mask. onDraw then paints those cached
 * bitmaps; when round clipping is on and showBlurOnly is off, it instead clips the sharp bitmap to
 * the rounded path on every frame. startAnimation pulses the mask's alpha through blurPaint and
 * invalidates, so the overlay fades out and back in.
 */
package com.seltarix.blurimage;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * 圆角,及美化效果
 */

public class BlurImageBeautyView extends View {

    public static final String TAG = BlurImageBeautyView.class
            .getSimpleName();
    /**
     * srcInMode keeps source pixels only where the destination layer already has the rounded path
     * painted, which is how each rounded crop in this view is made.
     */
    public static final PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    public static final PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    public static final PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    /**
     * Gates the out-of-memory log lines in the two bitmap builders.
     */
    public static boolean debug = false;

    //用于美化模糊图片
    private Paint maskPaint;
    /**
     * Draws only the mask bitmap; startAnimation changes its alpha, so the value carries over
     * between frames and stays at the animation's final 255 afterwards.
     */
    private Paint blurPaint;
    /**
     * Shared by the sharp-image draws; each SRC_IN use is followed by setXfermode(null) so the
     * next draw with this paint is not clipped.
     */
    private Paint paint;
    private int circleRadius;
    private Rect srcRect;
    /**
     * Set to the full view bounds in onSizeChanged; the rounded path is also built from this
     * rectangle.
     */
    private RectF destRectF;//绘制目标图片所在区域
    /**
     * Integer copy of destRectF made by updateDestRect, used as both source and destination when
     * painting the view-sized cached bitmaps.
     */
    private Rect destRect;
    private Point blurClickPoint;
    private int viewWidth;
    private int viewHeight;
    private Bitmap sourceBlurBitmap;//源图片（高斯模糊图）
    private Bitmap clearBitmap;//清晰图
    private Bitmap blurBitmap;//圆角裁剪后的清晰图
    private Bitmap blurMaskBitmap;//模糊蒙层
    private Context context;
    private boolean isAnimationDisabled;
    private RectF initDesRect;
    /**
     * Stays at this default unless setWidthHeightRadio finds the blur_scale_type resource equal to
     * 2.
     */
    public float widthHeightRatio = 0.6875f; //高斯模糊图片的宽高比
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG); //设置抗锯齿效果
    private boolean useRoundClip;//控制是否圆角剪切
    /**
     * Eight values, an x and a y radius for each of the four corners, in the form
     * Path.addRoundRect expects.
     */
    private float[] cornerRadii = new float[]{10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F};//圆角大小
    private Path roundPath;//圆角path
    private boolean showBlurOnly;//是否只显示预先绘制的圆角图
    private boolean isActivityShow;
    private boolean isCircleTipShown;
    private int radius = 10;//圆角半径
    private int heightMoveTopDistance;
    private BlurCallbacks.TipClickListener listener = null;
    private BeautyViewCallback beautyViewCallBack;

    public BlurImageBeautyView(Context context) {
        super(context);
        init(context);
    }

    public BlurImageBeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public BlurImageBeautyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    /**
     * Tip radius of 40 dp converted to pixels, e.g. 120 px at density 3.0.
     */
    public static int getDefaultTipRadius(Context context) {
        return dipToPx(context, 40);
    }


    /**
     * Scales by screen density and adds 0.5 before the int cast to round to nearest: 15 dp at
     * density 1.5 gives 22.5, plus 0.5 is 23.0, stored as 23.
     */
    public static int dipToPx(Context context, float dip) {
        return (int) (context.getResources().getDisplayMetrics().density * dip + 0.5f);
    }

    /**
     * Skips null and already recycled bitmaps, so it can be called on a field that was never
     * filled or was freed earlier.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Picks one of three paths. Without round clipping, it paints the cached rounded sharp copy
     * and then the mask over it with blurPaint's animated alpha. With clipping and showBlurOnly
     * off, it crops clearBitmap live. Otherwise it paints only the cached copy.
     */
    private void drawContent(Canvas canvas) {
        //不用圆角剪切
        if (!useRoundClip) {
            // Refresh the integer rect first; because both cached bitmaps are view-sized, using
            // the same rect as source and destination copies them one to one.
            updateDestRect();
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                canvas.drawBitmap(blurBitmap, destRect, destRectF, paint);
            }
            if (blurMaskBitmap != null && !blurMaskBitmap.isRecycled()) {
                canvas.drawBitmap(blurMaskBitmap, destRect, destRectF, blurPaint);
            }
        } else {
            if (!showBlurOnly) {
                roundPath.reset();
                roundPath.addRoundRect(destRectF, cornerRadii, Path.Direction.CCW);
                canvas.setDrawFilter(drawFilter);
                canvas.drawARGB(0, 0, 0, 0);
                // Offscreen layer: the path is drawn first, then SRC_IN keeps only the bitmap
                // pixels inside it, and restoreToCount composites the cropped result onto the
                // view.
                int layerId = canvas.saveLayer(0, 0, viewWidth, viewHeight,
                        paint, Canvas.ALL_SAVE_FLAG);
                canvas.drawPath(roundPath, paint);
                paint.setXfermode(srcInMode);
                // srcRect picks the part of clearBitmap to draw; a null srcRect makes Canvas use
                // the whole bitmap, scaled into destRectF.
                canvas.drawBitmap(clearBitmap, srcRect, destRectF, paint);
                paint.setXfermode(null);
                canvas.restoreToCount(layerId);
            } else {
                updateDestRect();
                if (blurBitmap != null && !blurBitmap.isRecycled()) {
                    canvas.drawBitmap(blurBitmap, destRect, destRectF, paint);
                }
            }
        }
    }

    /**
     * Renders clearBitmap, cropped to the rounded path, into a new view-sized bitmap so
     * drawContent can blit it without a layer per frame; does nothing until a sharp bitmap is set
     * and the view has a size.
     */
    private void createBlurBitmap() {
        try {
            if (clearBitmap != null && !clearBitmap.isRecycled()
                    && viewWidth > 0 && viewHeight > 0) {
                // The previous copy is freed before allocating; if the allocation below then
                // fails, the field still holds the recycled bitmap and drawContent skips it
                // through its isRecycled check.
                recycleBitmap(blurBitmap);
                blurBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                Canvas drawBlurCanvas = new Canvas(blurBitmap);
                roundPath.reset();
                roundPath.addRoundRect(destRectF, cornerRadii, Path.Direction.CCW);
                drawBlurCanvas.setDrawFilter(drawFilter);
                drawBlurCanvas.drawARGB(0, 0, 0, 0);
                int layerId = drawBlurCanvas.saveLayer(0, 0, viewWidth, viewHeight,
                        paint, Canvas.ALL_SAVE_FLAG);
                drawBlurCanvas.drawPath(this.roundPath, paint);
                paint.setXfermode(srcInMode);
                drawBlurCanvas.drawBitmap(clearBitmap, srcRect, destRectF, paint);
                paint.setXfermode(null);
                drawBlurCanvas.restoreToCount(layerId);
            }
        } catch (OutOfMemoryError e) {
            if (debug) {
                Log.i(TAG, "outOfMemoryError");
            }
        }
    }

    /**
     * Called by every constructor, so the paints, path and rects exist before any setter or size
     * callback runs.
     */
    private void init(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        roundPath = new Path();
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        blurPaint = new Paint();
        blurPaint.setAntiAlias(true);
        initDesRect = new RectF();
        destRectF = new RectF();
        destRect = new Rect();
        circleRadius = getDefaultTipRadius(context);
        setWidthHeightRadio(context);
    }

    /**
     * Builds the rounded blur overlay only once: the blurMaskBitmap == null check means later
     * rebuilds keep the first mask even if the size or source changed. With round clipping on, the
     * bitmap is allocated but left transparent.
     */
    private void createMaskBitmap() {
        try {
            if (sourceBlurBitmap != null && !sourceBlurBitmap.isRecycled()
                    && viewWidth > 0 && viewHeight > 0 && blurMaskBitmap == null) {
                blurMaskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                Canvas drawBlurCanvas = new Canvas(blurMaskBitmap);
                roundPath.reset();
                drawBlurCanvas.setDrawFilter(drawFilter);
                drawBlurCanvas.drawARGB(0, 0, 0, 0);
                if (!useRoundClip && sourceBlurBitmap != null) {
                    int layerId = drawBlurCanvas.saveLayer(0, 0, viewWidth, viewHeight,
                            maskPaint, Canvas.ALL_SAVE_FLAG);
                    roundPath.reset();
                    roundPath.addRoundRect(destRectF, cornerRadii, Path.Direction.CCW);
                    drawBlurCanvas.drawPath(this.roundPath, maskPaint);
                    maskPaint.setXfermode(srcInMode);
                    drawBlurCanvas.drawBitmap(sourceBlurBitmap, srcRect, destRectF,
                            maskPaint);
                    maskPaint.setXfermode(null);
                    drawBlurCanvas.restoreToCount(layerId);
                }

            }
        } catch (OutOfMemoryError e) {
            if (debug) {
                Log.i(TAG, "outOfMemoryError");
            }
        }
    }

    /**
     * Truncates each float edge toward zero, e.g. a right edge of 1079.8 becomes 1079.
     */
    private void updateDestRect() {
        destRect.left = (int) destRectF.left;
        destRect.top = (int) destRectF.top;
        destRect.right = (int) destRectF.right;
        destRect.bottom = (int) destRectF.bottom;
    }

    private void setWidthHeightRadio(Context context) {
        // Any other resource value keeps the default ratio.
        if (context.getResources().getInteger(R.integer.blur_scale_type) == 2) {
            widthHeightRatio = 0.5625f;//9:16
        }

    }

    /**
     * Both builders read viewWidth, viewHeight and destRectF, so call this after the first
     * onSizeChanged; before that, neither creates anything.
     */
    public void rebuildBitmaps() {
        this.createBlurBitmap();
        this.createMaskBitmap();
    }

    /**
     * Runs only when a blurred source exists and animations are enabled; otherwise nothing happens
     * and runnable is never called, which callers chaining work through it must allow for.
     */
    public void startAnimation(final Runnable runnable, final boolean showCirclePoint) {
        if (this.sourceBlurBitmap != null && !this.isAnimationDisabled) {
            // Alpha goes from 255 to 0 and back to 255 over 2000 ms, reaching 0 at the halfway
            // keyframe, so the mask fades out and then returns.
            ValueAnimator animator = ValueAnimator.ofInt(new int[]{255, 0, 255});
            animator.setDuration(2000L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Checked on each frame, so disabling animations mid-run freezes the alpha at
                    // its last value, while the end listener still fires.
                    if (!BlurImageBeautyView.this.isAnimationDisabled) {
                        int alpha = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                        BlurImageBeautyView.this.blurPaint.setAlpha(alpha);
                        BlurImageBeautyView.this.invalidate();
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animation) {
                }

                // Clears the stored tip point and, when requested, marks the circle tip as shown,
                // before handing control to the caller's runnable.
                public void onAnimationEnd(Animator animation) {
                    BlurImageBeautyView.this.blurClickPoint = null;
                    if (showCirclePoint) {
                        BlurImageBeautyView.this.isCircleTipShown = true;
                    }
                    if (runnable != null) {
                        runnable.run();
                    }
                }

                public void onAnimationRepeat(Animator animation) {
                }

                public void onAnimationStart(Animator animation) {
                }
            });
            animator.start();
        }
    }


    /**
     * Returns the live instance, not a copy, so changes made by the caller affect this view.
     */
    public RectF getInitDesRectf() {
        return initDesRect;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a non-empty sharp bitmap is set, even in the branches that only
        // paint cached bitmaps.
        if (clearBitmap != null && clearBitmap.getWidth() > 0 && clearBitmap.getHeight() > 0 && getVisibility() != GONE) {
            drawContent(canvas);
        }


    }

    /**
     * Only records the size and resets destRectF to the full view; the cached bitmaps are not
     * rebuilt here.
     */
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        viewWidth = width;
        viewHeight = height;
        destRectF.set(0, 0, width, height);
    }

    public void setBeautyViewCallBack(BeautyViewCallback beautyViewCallBack) {
        this.beautyViewCallBack = beautyViewCallBack;
    }

    public void setBitmapBlur(Bitmap bitmapBlur) {
        this.sourceBlurBitmap = bitmapBlur;
    }

    public void setBitmapClear(Bitmap bitmapClear) {
        this.clearBitmap = bitmapClear;
    }

    /**
     * Storing the point rebuilds both cached bitmaps at once, so the size and bitmaps should
     * already be set.
     */
    public void setBlurImageClickCircleTipPoint(Point point) {
        this.blurClickPoint = point;
        this.rebuildBitmaps();
    }

    public void setHeightMoveTopDistance(int heightMoveTopDistance) {
        this.heightMoveTopDistance = heightMoveTopDistance;
    }

    public void setIsActivityShow(boolean isActivityShow) {
        this.isActivityShow = isActivityShow;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public interface BeautyViewCallback {
    }

}
