/*
 * Draws a filter name in large text with a smaller, half-transparent second line beneath it, and
 * briefly flashes both when setTexts is called. Text sizes come from styled attributes, with 48 dp
 * and 24 dp as defaults, and are reduced on small 1.5-density screens. Both paints are built once,
 * and their font metrics set the measured height and the text positions. A posted TextAnimator
 * slides the second line up into place while fading the whole view in, then fades it out again.
 * The animator writes currentY, and onDraw reads it as the second line's baseline.
 */
package com.qihoo.mm.camera.widget.preivewpanel;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.qihoo.mm.camera.R;

public class FilterSwitcher2 extends View {
    private Paint topPaint;
    private Paint bottomPaint;

    private int textColor = Color.WHITE;
    private float textSize;
    private float smallTextSize;

    private Paint.FontMetrics topMetrics;
    private Paint.FontMetrics bottomMetrics;

    private String topText = "";
    private String bottomText = "";

    /**
     * Equals the height of one second-line row. It is both the extra measured height and the
     * distance the second line slides up.
     */
    private int gap;
    /**
     * Raw pixels, not dp: the second line is drawn 14 px above currentY.
     */
    private float bottomMargin;

    private TextAnimator animator = new TextAnimator();

    private PaintFlagsDrawFilter drawFilter;

    /**
     * Baseline of the second line, before bottomMargin is subtracted; it is updated on each
     * animation frame.
     */
    private int currentY;

    private DisplayMetrics displayMetrics;

    public FilterSwitcher2(Context context) {
        this(context, null);
    }

    public FilterSwitcher2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {
        displayMetrics = getResources().getDisplayMetrics();
        textSize = dpToPx(48);
        smallTextSize = dpToPx(24);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FilterSwitcher2);
        // Index 1 overrides the large size and index 0 the small one; the dp values above apply
        // only when the attribute is absent.
        textSize = typedArray.getDimension(1, textSize);
        smallTextSize = typedArray.getDimension(0, smallTextSize);
        typedArray.recycle();
        //modify the textSize for 480P resolution
        if (displayMetrics.widthPixels <= 480 && Math.abs(displayMetrics.density - 1.5f) < 0.0001f) {
            textSize = textSize * 3 / 4;
            smallTextSize = smallTextSize * 3 / 4;
        }

        topPaint = new Paint();
        topPaint.setAntiAlias(true);
        topPaint.setColor(textColor);
        topPaint.setTextSize(textSize);
        topPaint.setShadowLayer(2, 2, 2, getResources().getColor(com.qihoo.mm.camera.R.color.transparent_twenty_percent));
        topMetrics = topPaint.getFontMetrics();

        bottomPaint = new Paint();
        bottomPaint.setAntiAlias(true);
        bottomPaint.setColor(textColor);
        bottomPaint.setTextSize(smallTextSize);
        bottomPaint.setAlpha(128);
        bottomPaint.setShadowLayer(2, 2, 2, getResources().getColor(R.color.transparent_twenty_percent));
        bottomMetrics = bottomPaint.getFontMetrics();

        bottomMargin = 14;

        // Descent is positive and ascent negative, so this is the full line height of the small
        // text, e.g. 7 - (-22) = 29 px.
        gap = (int) (bottomMetrics.descent - bottomMetrics.ascent);

        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public void setTexts(String topText, String bottomText) {
        this.topText = truncate(topText);
        this.bottomText = truncate(bottomText);

        // Cancelling the running set and removing any pending post means quick successive calls
        // restart the flash from the beginning instead of queueing runs.
        animator.stop();
        removeCallbacks(animator);
        post(animator);
    }

    private String truncate(String text) {
        // Text longer than 20 characters keeps its first 20 and gains "...", so a 25-character
        // name becomes 23 characters.
        return text.length() > 20 ? text.substring(0, 20) + "..." : text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height fits one large line, one small line and one gap, so the second line has room
        // to start one row lower before it slides up.
        int height = (int) (topMetrics.descent - topMetrics.ascent) + (int) (bottomMetrics.descent - bottomMetrics.ascent) + gap;

        // Width takes whatever the parent offers; the text is not measured horizontally.
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An existing draw filter on the canvas is kept; otherwise anti-aliasing and bitmap
        // filtering are forced on.
        if (null == canvas.getDrawFilter()) {
            canvas.setDrawFilter(drawFilter);
        }

        int y = (int) Math.abs(topMetrics.descent - topMetrics.ascent);

        // With the usual negative ascent, this baseline works out to -ascent; for example ascent
        // -50 and descent 14 give 64/2 + 36/2 = 50, so the glyph tops touch y = 0.
        canvas.drawText(topText, 0,
                y / 2 + (int) Math.abs(topMetrics.descent + topMetrics.ascent) / 2,
                topPaint);

        canvas.drawText(bottomText, 0, currentY - bottomMargin, bottomPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        animator.stop();
        removeCallbacks(animator);
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Reporting no overlap lets alpha animations draw the view directly, without an offscreen
        // layer.
        return false;
    }

    private float dpToPx(float dp) {
        return displayMetrics.density * dp;
    }

    private class TextAnimator implements Runnable {
        private AnimatorSet animatorSet;

        @Override
        public void run() {
            int topHeight = (int) Math.abs(topMetrics.descent - topMetrics.ascent);
            int bottomHeight = (int) Math.abs(bottomMetrics.descent - bottomMetrics.ascent);

            // Using the same baseline math, endY places the second line just below the first, and
            // startY is one gap lower, so the text rises by exactly gap pixels.
            final int startY = gap + topHeight + bottomHeight / 2
                    + (int) Math.abs(bottomMetrics.descent + bottomMetrics.ascent) / 2;
            int endY = topHeight + bottomHeight / 2
                    + (int) Math.abs(bottomMetrics.descent + bottomMetrics.ascent) / 2;

            // The set is built on the first run only, so the start and end values captured then
            // are reused; they depend only on metrics fixed in initPaints.
            if (null == animatorSet) {
                animatorSet = new AnimatorSet();

                ValueAnimator valueAnimator = ValueAnimator.ofInt(startY, endY);
                valueAnimator.setDuration(250);
                valueAnimator.setInterpolator(new DecelerateInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        currentY = (int) animation.getAnimatedValue();
                        invalidate();
                    }
                });

                ObjectAnimator showAnimator = ObjectAnimator.ofFloat(FilterSwitcher2.this, View.ALPHA, 0, 1);
                showAnimator.setInterpolator(new AccelerateInterpolator());
                showAnimator.setDuration(125);

                ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(FilterSwitcher2.this, View.ALPHA, 1, 0);
                hideAnimator.setInterpolator(new AccelerateInterpolator());
                hideAnimator.setStartDelay(500);
                hideAnimator.setDuration(500);

                // Timeline: a 250 ms slide and a 125 ms fade-in start together; after the slide, a
                // 500 ms pause and a 500 ms fade-out follow, so one flash lasts about 1.25 s.
                animatorSet.play(valueAnimator).with(showAnimator).before(hideAnimator);
            }

            // Setting currentY before starting keeps a frame drawn before the first animation
            // update from using the previous run's final position.
            currentY = startY;
            animatorSet.start();

        }

        void stop() {
            // Only a running set is cancelled; a set that is not running is left alone.
            if (null != animatorSet && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
        }
    }
}
