/*
 * Draws three white arrows in a row and sweeps a soft gradient mask across them, so a bright band
 * seems to travel left to right. Measuring works out the content size and the centering offsets,
 * then stores the redraw rectangle and builds the gradient once. While the view is attached, an
 * endless two-second linear animator stores its 0..1 value in progress and redraws only that
 * rectangle. onDraw paints the arrows into an offscreen layer, then draws the gradient with
 * DST_IN, so each arrow pixel keeps only as much alpha as the gradient has at that spot.
 */
package com.qihoo.mm.camera.lockscreen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.nineoldandroids.animation.ValueAnimator;
import com.qihoo.mm.camera.R;

public class ArrowAniView extends View {

    /**
     * SRC_IN with white keeps each source pixel's alpha but replaces its color, so the arrow's
     * shape comes out pure white.
     */
    public static final PorterDuffColorFilter WHITE_FILTER = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

    private Bitmap arrowBitmap;
    private int arrowGap, startPadding, arrowSize;
    private Rect bounds = new Rect();
    private ValueAnimator animator;
    private float progress;
    private LinearGradient gradient;
    /**
     * Alpha runs from 0x11 at both ends to 0xFF in the middle; under DST_IN this alpha scales the
     * arrows, so they stay faintly visible outside the band rather than vanishing.
     */
    private int[] gradientColors = {0x11000000, 0xFF000000, 0x11000000};
    private float[] gradientPositions = {0f, 0.5f, 1f};
    /**
     * Four arrow-bitmap widths, recomputed on every measure.
     */
    private int gradientWidth;
    private Paint paint;
    private PorterDuffXfermode xfermode;
    /**
     * Distance from the view edge to the content; it is set only for EXACTLY specs and otherwise
     * keeps its last value, starting at 0.
     */
    private float offsetX, offsetY;
    private int contentWidth, contentHeight;
    private Matrix matrix = new Matrix();

    public ArrowAniView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public ArrowAniView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        arrowBitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.arrow_right)).getBitmap();
        arrowGap = ScreenUtil.dpToPx(context, 10);
        startPadding = ScreenUtil.dpToPx(context, 12);
        arrowSize = ScreenUtil.dpToPx(context, 12);

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                // Only the content rectangle is invalidated each frame, not the whole view.
                invalidate(bounds);
            }
        });

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int measuredW = measureWidth(widthMode, width);
        int measuredH = measureHeight(heightMode, height);

        // Uses offsets and content sizes written by the two measure helpers just above, so those
        // calls must come first; for example, an exact width of 200 and contentWidth 156 give
        // offsetX 22, so bounds spans 21 to 178.
        bounds.top = (int) (offsetY - 1f);
        bounds.left = (int) (offsetX - 1f);
        bounds.bottom = bounds.top + contentHeight + 1;
        bounds.right = bounds.left + contentWidth + 1;

        gradientWidth = arrowBitmap.getWidth() * 4;
        // The gradient is built only on the first measure; both y values are equal, so its color
        // changes only along x, and its horizontal position is set on every frame through the
        // local matrix.
        if (gradient == null)
            gradient = new LinearGradient(0, measuredH / 2, gradientWidth, measuredH / 2, gradientColors, gradientPositions, Shader.TileMode.CLAMP);

        setMeasuredDimension(measuredW, measuredH);
    }

    private int measureWidth(int mode, int size) {
        int resultSize = size;
        // The step between arrows is arrowSize plus arrowGap, and the bitmap is drawn at its own
        // size; at density 2 this gives (20 + 24) * 3 + 24 = 156 px.
        contentWidth = (arrowGap + arrowSize) * 3 + startPadding;
        switch (mode) {
            // AT_MOST returns the content width even when it is larger than the limit, while
            // UNSPECIFIED returns the given size and leaves offsetX unchanged.
            case MeasureSpec.AT_MOST:
                resultSize = contentWidth;
                break;
            case MeasureSpec.EXACTLY:
                // Half the spare space centers the content; the shift halves it as an integer, so
                // 45 spare pixels give 22.
                if (size > contentWidth)
                    offsetX = (size - contentWidth) >> 1;
                else
                    offsetX = 0;
                break;
        }
        return resultSize;
    }

    private int measureHeight(int mode, int size) {
        int resultSize = size;
        // The content is exactly one bitmap tall.
        contentHeight = arrowBitmap.getHeight();
        switch (mode) {
            case MeasureSpec.AT_MOST:
                resultSize = contentHeight;
                break;
            case MeasureSpec.EXACTLY:
                if (size > contentHeight)
                    offsetY = (size - contentHeight) >> 1;
                else
                    offsetY = 0;
                break;
        }
        return resultSize;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tying start and cancel to attachment keeps the endless animator from running while the
        // view is off screen.
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Create a new layer with transparent background.
        int layer = canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), null, Canvas.ALL_SAVE_FLAG);

        // Draw arrows.
        canvas.save();
        // Arrow i lands at startPadding + offsetX + i * (arrowSize + arrowGap) horizontally, and
        // at offsetY vertically.
        canvas.translate(startPadding + offsetX, offsetY);
        paint.setColorFilter(WHITE_FILTER);
        for (int i = 0; i < 3; i++) {
            int left = i * (arrowSize + arrowGap);
            canvas.drawBitmap(arrowBitmap, left, 0, paint);
        }
        // The tint is cleared before the mask is drawn, so only the arrows are whitened.
        paint.setColorFilter(null);
        canvas.restore();

        // Mask the arrows with the moving gradient.
        paint.setXfermode(xfermode);
        drawShimmer(canvas);
        // Composite the layer back onto the canvas.
        canvas.restoreToCount(layer);

        // Clean up everything.
        paint.setXfermode(null);
        paint.setShader(null);
    }

    private void drawShimmer(Canvas canvas) {
        // At progress 0 the gradient's right edge sits at the content's left edge; at progress 1
        // its left edge reaches offsetX + contentWidth. With gradientWidth 96, contentWidth 156,
        // offsetX 0 and progress 0.5: -96 + 0.5 * 252 = 30. CLAMP extends the faint end color
        // outside the gradient's span.
        float startOffset = -gradientWidth + progress * (contentWidth + gradientWidth) + offsetX;
        canvas.save();
        matrix.reset();
        matrix.setTranslate(startOffset, 0);
        gradient.setLocalMatrix(matrix);
        paint.setShader(gradient);
        // Only the bounds rectangle is masked; the layer was cleared beforehand, so nothing else
        // needs it.
        canvas.drawRect(bounds, paint);
        canvas.restore();
    }
}
