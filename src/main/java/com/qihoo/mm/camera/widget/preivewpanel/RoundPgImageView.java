/*
 * Shows a bitmap cropped to a centred square and masked to a circle. An optional translucent white
 * pie can sweep over it as a repeating one-second progress cue. setBitmap picks the square source
 * region from the bitmap, onSizeChanged picks the square destination and the circle radius from
 * the view size, and draw combines them. The ValueAnimator feeds sweepAngle from -360 up to 0 and
 * repeats until it is cancelled; cancelling resets the angle to 0, which hides the pie.
 */
package com.qihoo.mm.camera.widget.preivewpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.mm.camera.R;

public class RoundPgImageView extends View {


    /**
     * SRC_IN keeps bitmap pixels only where the circle was drawn just before, which produces the
     * round crop.
     */
    private PorterDuffXfermode xfermode;
    private Bitmap bitmap;
    private Paint paint;
    private Paint progressPaint;

    private Rect srcRect;
    private RectF dstRect;

    private int sweepAngle;// draw 0 when angle is 0, draw 360 when angle is 360.
    /**
     * Set by onSizeChanged from the view size; these are separate from the bitmap-centre locals of
     * the same names in setBitmap.
     */
    private int radius, centerX, centerY;

    private ValueAnimator animator;

    private int maskColor;

    public RoundPgImageView(Context context) {
        this(context, null);
    }


    public RoundPgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Drawing goes through a software layer, where the circle and the SRC_IN bitmap are
        // composited together.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Alpha 128 of 255 gives roughly half-transparent white.
        maskColor = Color.argb(128, 255, 255, 255);
        progressPaint.setColor(maskColor);
        progressPaint.setStyle(Paint.Style.FILL);

        // At -360 the pie covers the whole circle, drawn counterclockwise, and it shrinks to
        // nothing as the value climbs to 0, once every 1000 ms.
        animator = ValueAnimator.ofInt(-360, 0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Cancelling a running sweep clears the pie. This covers a new bitmap arriving, being
        // hidden, and detaching.
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                sweepAngle = 0;
                invalidate();
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        setBitmap(bitmap, true);
    }

    public void setBitmap(Bitmap bitmap, boolean animated) {
        // Cancel comes before the assignment below, so a running sweep stops before the new
        // bitmap is shown. A null bitmap falls back to the bundled placeholder.
        animator.cancel();
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.filter_or);
        }
        this.bitmap = bitmap;
        // The source rect is created on first use and reused on later calls.
        if (srcRect == null) {
            srcRect = new Rect();
        }
        // calculate src rect
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // For a 400x300 bitmap, centerX 200 and centerY 150 give diff 50 and a source rect of
        // (50,0,350,300), a centred 300x300 square.
        int centerX = w >> 1;
        int centerY = h >> 1;
        if (w > h) { // landscape
            int diff = centerX - centerY;
            srcRect.set(diff, 0, centerX + centerY, h);
        } else if (h > w) { // portrait
            int diff = centerY - centerX;
            srcRect.set(0, diff, w, centerX + centerY);
        } else {
            srcRect.set(0, 0, w, h);
        }
        invalidate();
        // With animated false the angle stays at the 0 that cancel set, so the new bitmap shows
        // with no pie over it.
        if (animated) {
            animator.start();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // dstRect exists only after the first size change.
        if (dstRect == null) {
            dstRect = new RectF();
        }
        // For a 200x120 view, centerX 100 and centerY 60 give a destination of (40,0,160,120) and
        // a radius of 60.
        centerX = w >> 1;
        centerY = h >> 1;
        if (w > h) { // landscape
            int diff = centerX - centerY;
            dstRect.set(diff, 0, centerX + centerY, h);
            radius = centerY;
        } else if (h > w) { // portrait
            int diff = centerY - centerX;
            dstRect.set(0, diff, w, centerY + centerX);
            radius = centerX;
        } else {
            dstRect.set(0f, 0f, w, h);
            radius = centerX;
        }
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            animator.cancel();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The masked bitmap is drawn only once setBitmap has run; the pie below is drawn either
        // way.
        if (srcRect != null) {
            canvas.save();

            // draw shape to dst
            canvas.drawCircle(centerX, centerY, radius, paint); // x and y is center of circle

            // draw bitmap
            paint.setXfermode(xfermode);
            if (bitmap != null && bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }
            // The transfer mode is cleared so that the next circle drawn with this paint starts
            // normally.
            paint.setXfermode(null);

            canvas.restore();
        }

        canvas.save();
        // Rotating by -90 degrees moves the arc's 0-degree start from the three o'clock position
        // to twelve o'clock.
        canvas.rotate(-90.f, dstRect.centerX(), dstRect.centerY());
        canvas.drawArc(dstRect, 0, sweepAngle, true, progressPaint);
        canvas.restore();
    }
}
