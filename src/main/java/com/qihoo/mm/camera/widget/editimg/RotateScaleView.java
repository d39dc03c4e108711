/*
 * Draws a horizontally scrolling ruler of ticks with a fixed centre line, a signed value label
 * above and a triangle pointer below, used to pick a whole-number value by dragging. onSizeChanged
 * builds the tick list and the offsets that put the zero tick under the centre line. Drags go
 * through moveBy, which clamps the shared scrollOffset, derives selectedValue and the first
 * visible tick, and reports each change to the StretchCallback. On release the view computes the
 * distance to the nearest tick and feeds it to moveBy frame by frame from computeScroll, so it
 * settles on a whole tick.
 */
package com.qihoo.mm.camera.widget.editimg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.body.view.StretchCallback;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class RotateScaleView extends View {

    private static final int DEFAULT_COLOR = Color.parseColor("#14D6BD");
    /**
     * Built in onSizeChanged with 6 × visibleTickCount entries, cleared on detach and rebuilt on
     * attach.
     */
    private List<Tick> ticks = new ArrayList<>();
    /**
     * Total drag in pixels, positive once the finger has moved right, kept within ±maxOffset by
     * moveBy.
     */
    private float scrollOffset = 0;
    /**
     * Shift added to each tick's startX when drawing; moveBy keeps it equal to scrollOffset -
     * baseOffset.
     */
    private float drawOffset = 0;
    private float baseOffset = 0;
    private float maxOffset = 0;

    private int startIndex = 0;
    private int selectedValue = 0;
    private int lastReportedValue = 0;
    private int baseIndex = 0;

    private int viewWidth;
    private int rulerHeight;

    private float tickSpacing;
    private Paint linePaint;
    private Paint centerLinePaint;
    private Tick centerTick;
    private float lineWidth = 5f;
    private float textSize = 40f;
    private int lineColor = Color.WHITE;
    private int accentColor = DEFAULT_COLOR;
    private Paint textPaint;
    private int textHeight;
    private Paint indicatorPaint;
    private Path indicatorPath;
    private int indicatorHalfWidth;
    private int indicatorHeight;

    private Scroller scroller;
    private int lastScrollX;
    private float animDistance;
    private float lastTouchX;
    private StretchCallback changeListener;

    /**
     * scrollRange caps the selection at about that many ticks each way; the tick at index zeroTick
     * - 1 carries value 0.
     */
    private int scrollRange = 45;
    private int zeroTick = 60;
    private int visibleTickCount = 21;

    public RotateScaleView(Context context) {
        this(context, null);
    }

    public RotateScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void initPaints() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);

        linePaint = new Paint(p);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);

        centerLinePaint = new Paint(linePaint);
        centerLinePaint.setColor(accentColor);

        textPaint = new Paint(p);
        textPaint.setColor(accentColor);
        textPaint.setTextSize(textSize);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // One line height from the font metrics, used both as the label baseline and as the space
        // reserved above the ruler.
        textHeight = (int) ((fm.bottom - fm.top) / 1f);

        indicatorHalfWidth = 18;
        // An equilateral triangle: a half-width of 18 gives a height of 36 × sin 60° ≈ 31 px.
        indicatorHeight = (int) (indicatorHalfWidth * 2 * Math.sin(Math.PI / 3));
        indicatorPaint = new Paint(textPaint);

        indicatorPath = new Path();

        scroller = new Scroller(getContext());
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RotateScaleView,
                0, 0);

        if (array.length() > 0) {
            lineWidth = array.getDimension(R.styleable.RotateScaleView_grad_lineSize, ScreenUtil.dpToPx(context, 1.0F));
            textSize = array.getDimension(R.styleable.RotateScaleView_grad_textSize, ScreenUtil.dpToPx(context, 16.0F));
            lineColor = array.getColor(R.styleable.RotateScaleView_grad_lineColor, Color.WHITE);
            accentColor = array.getColor(R.styleable.RotateScaleView_grad_accentColor, DEFAULT_COLOR);
            scrollRange = array.getInt(R.styleable.RotateScaleView_grad_rotation_range, 45);
            zeroTick = array.getInt(R.styleable.RotateScaleView_grad_zero_index, 60);
            visibleTickCount = array.getInt(R.styleable.RotateScaleView_grad_visible_ticks, 21);
        }

        array.recycle();

        initPaints();

        // Index of the first drawn tick at zero scroll; with defaults 60 - 22 / 2 = 49.
        baseIndex = zeroTick - (visibleTickCount + 1) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                animDistance = 0;
                lastTouchX = event.getX();
                if (changeListener != null) {
                    changeListener.onSketchStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left; moveBy subtracts it, so the ruler follows
                // the finger.
                float distance = lastTouchX - event.getX();
                lastTouchX = event.getX();
                moveBy(distance, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // snap to the nearest tick
                int pos;
                if (scrollOffset < 0) {
                    pos = baseIndex - (int) (((scrollOffset - tickSpacing / 2) / tickSpacing));
                } else {
                    pos = baseIndex - (int) (((scrollOffset + tickSpacing / 2) / tickSpacing));
                }
                pos -= baseIndex;
                if (pos == selectedValue) {
                    animDistance = -selectedValue * tickSpacing - scrollOffset;
                } else {
                    animDistance = -pos * tickSpacing - scrollOffset;
                }
                lastScrollX = 0;
                // The scroller only supplies progress 0 to 100 over its default duration;
                // computeScroll scales each step by animDistance / 100 so the steps sum to
                // animDistance. onSketchEnd fires now, before the snap ends, and values crossed
                // during the snap are still reported.
                scroller.startScroll(0, 0, 100, 0);
                ViewCompat.postInvalidateOnAnimation(this);
                if (changeListener != null) {
                    changeListener.onSketchEnd();
                }
                break;
        }

        return true;
    }


    /**
     * Applies one finger or animation step; padding is subtracted before rounding, and the snap
     * passes lineWidth. Returns true in every case.
     */
    private boolean moveBy(float distance, float padding) {
        System.currentTimeMillis();

        scrollOffset -= distance;
        // Clamping at maxOffset = scrollRange × tickSpacing bounds selectedValue and therefore
        // startIndex.
        if (Math.abs(scrollOffset) >= maxOffset) {
            if (scrollOffset < 0) {
                scrollOffset = -maxOffset;
            } else {
                scrollOffset = maxOffset;
            }
        }

        int index;
        float newDrawOffset = scrollOffset - baseOffset;
        if (drawOffset != newDrawOffset) {
            drawOffset = newDrawOffset;

            // Nearest whole tick, negated so dragging right gives negative values: scrollOffset
            // -45 with 20 px spacing gives -round(-2.25) = 2.
            selectedValue = -Math.round((scrollOffset - padding) / tickSpacing);
            startIndex = selectedValue + baseIndex;

            ViewCompat.postInvalidateOnAnimation(this);

            // Fires once per changed value. The delta is taken from the last reported value, which
            // starts at 0, the initial selection.
            if (lastReportedValue != (index = selectedValue)) {
                if (changeListener != null) {
                    changeListener.onLineMoved(index);
                    changeListener.onRangeChanged(index, index - lastReportedValue);
                }
                lastReportedValue = index;
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int lineWidth = getSuggestedMinimumWidth();
        final int lineHeight = getSuggestedMinimumHeight();

        int measuredHeight = measureHeight(lineHeight, heightMeasureSpec);
        int measuredWidth = getDefaultSize(lineWidth, widthMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private static int measureHeight(int size, int measureSpec) {
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                return specSize;
            default:
                break;
        }
        return size;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // Room for the pointer triangle, the label line and 60 px of ruler.
        return indicatorHeight + 10 * 6 + textHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        rulerHeight = h - textHeight - indicatorHeight;
        // Leaves visibleTickCount + 1 gaps across the width: 1080 px with 21 visible ticks gives
        // about 49.1 px.
        tickSpacing = viewWidth / (1f + visibleTickCount);

        // The zero tick is 70 % of the ruler band tall and the others 50 %, both centred in the
        // band below the label line.
        int largeRatio = (int) (rulerHeight * 0.7f);
        int shortRatio = (int) (rulerHeight * 0.5f);
        int largeTop = (int) ((rulerHeight - largeRatio) / 2f);
        largeTop += textHeight;
        int shortTop = (int) ((rulerHeight - shortRatio) / 2f);
        shortTop += textHeight;
        float i_middle = tickSpacing / 2;
        ticks.clear();
        for (int i = 0; i < 6 * visibleTickCount; i++) {
            Tick tick = new Tick();
            tick.startX = i * tickSpacing;
            tick.startY = shortTop;
            tick.endX = tick.startX;
            tick.endY = tick.startY + shortRatio;
            tick.label = String.valueOf(i);
            // Signed distance from the zero tick: with zeroTick 60, index 59 is 0, 60 is +1 and 58
            // is -1.
            tick.value = i - zeroTick + 1;

            if (tick.value == 0) {
                tick.startY = largeTop;
                tick.endY = tick.startY + largeRatio;
            }
            ticks.add(tick);
        }

        // With drawOffset = -baseOffset, tick i is drawn at (i - baseIndex) × spacing + spacing /
        // 2; with defaults tick 59 lands at 10.5 spacings, exactly where the centre line sits, so
        // value 0 starts under it.
        baseOffset = baseIndex * tickSpacing - i_middle;
        drawOffset = -baseOffset;
        maxOffset = scrollRange * tickSpacing;
        startIndex = baseIndex;

        centerTick = new Tick();
        centerTick.startX = (int) (viewWidth / 2f - tickSpacing / 2);
        centerTick.endX = centerTick.startX;
        centerTick.startY = largeTop;
        centerTick.endY = centerTick.startY + largeRatio;

        float centerX = centerTick.startX;
        float indicatorY = h - indicatorHeight;
        indicatorPath.reset();
        indicatorPath.moveTo(centerX, indicatorY);
        indicatorPath.lineTo(centerX - indicatorHalfWidth, indicatorY + indicatorHeight);
        indicatorPath.lineTo(centerX + indicatorHalfWidth, indicatorY + indicatorHeight);
        indicatorPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        System.currentTimeMillis();
        int selected = selectedValue;

        // Reads visibleTickCount ticks from startIndex, so the list must hold startIndex +
        // visibleTickCount entries; with defaults startIndex stays near 4 to 94, keeping reads
        // within 0 to 125.
        for (int i = startIndex; i < startIndex + visibleTickCount; i++) {
            Tick tick = ticks.get(i);
            int index = tick.value;
            Paint paint = linePaint;
            float xposix = drawOffset + tick.startX;
            int centerDistance = (int) Math.abs(xposix - viewWidth / 2);

            // Ticks between zero and the selected value, inclusive and on either side of zero, use
            // the accent paint; the others fade toward the edges.
            if (index >= 0 && index <= selected || index <= 0 && index >= selected) {
                paint = centerLinePaint;
            } else {
                // Alpha falls linearly with distance from the view centre: a tick a quarter width
                // away gets 255 - 127 = 128, one at the edge 0. linePaint keeps this alpha, so it
                // is set again before each faded tick.
                float alphaf = centerDistance / (viewWidth / 2f);
                int alpha = 255 - ((int) (alphaf * 255));
                linePaint.setAlpha(alpha);
            }
            canvas.drawLine(xposix, tick.startY, xposix, tick.endY, paint);
        }
        if (centerTick != null) {
            canvas.drawLine(centerTick.startX, centerTick.startY,
                    centerTick.endX, centerTick.endY, centerLinePaint);
        }
        String text;
        if (selected == 0) {
            text = "0";
        } else if (selected > 0) {
            text = "+" + selected;
        } else {
            text = "" + selected;
        }

        float textWidth = textPaint.measureText(text);
        // Subtracting tickSpacing centres the label over the centre line, half a spacing left of
        // the view centre; y textHeight puts the baseline one line down.
        canvas.drawText(text, (viewWidth - textWidth - tickSpacing) / 2, textHeight, textPaint);
        canvas.drawPath(indicatorPath, indicatorPaint);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            int currentX = scroller.getCurrX();
            float distance = currentX - lastScrollX;
            lastScrollX = currentX;
            moveBy(-(distance * animDistance / 100f), lineWidth);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds ticks cleared on detach; onSizeChanged resets offsets to zero scroll, so the
        // next two lines restore them from the kept scrollOffset and selectedValue.
        if (ticks.isEmpty() && getWidth() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            drawOffset = scrollOffset - baseOffset;
            startIndex = selectedValue + baseIndex;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ticks.clear();
    }

    public void setOnSeekBarChangeListener(StretchCallback changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * One vertical line in view coordinates before drawOffset is added, with its signed value
     * relative to the zero tick.
     */
    private static class Tick {
        float startX, startY, endX, endY;
        String label;
        int value;
    }
}
