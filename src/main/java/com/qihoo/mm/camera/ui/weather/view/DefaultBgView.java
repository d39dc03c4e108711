/*
 * Draws a fallback card: a tinted full-view rectangle with the bold app name above a tagline.
 * Lines form a box around the tagline whose top edge is broken where the title sits. Text widths
 * are measured once in the constructor and positions are derived in onSizeChanged. drawContent
 * only paints from those cached values and is protected so a subclass can fall back to it.
 */
package com.qihoo.mm.camera.ui.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class DefaultBgView extends View {
    /**
     * Protected so subclasses reuse the size; both stay 0 until the first positive size arrives.
     */
    protected int viewWidth;
    protected int viewHeight;

    private float titleX;
    private float subTextX;
    private int titleY;
    private int subTextY;
    private int lineTop;
    private int lineBottom;

    private Paint bgPaint = new Paint();
    private Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint subPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();

    private String titleText;
    private float titleWidth;

    private String subText;
    private float subTextWidth;


    public DefaultBgView(Context context) {
        super(context);
        bgPaint.setColor(getResources().getColor(R.color.white_16));

        titlePaint.setColor(getResources().getColor(R.color.tx_fa));
        titlePaint.setTextSize(ScreenUtil.spToPx(getContext(), 16));
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Two spaces on each side widen the measured title, so the gap in the top frame line
        // clears the text by a margin.
        titleText = "  " + getContext().getResources().getString(R.string.app_name) + "  ";
        titleWidth = titlePaint.measureText(titleText);

        subPaint.setColor(getResources().getColor(R.color.tx_fa));
        subPaint.setTextSize(ScreenUtil.spToPx(getContext(), 14));
        subText = "  Ready always looks good  ";
        subTextWidth = subPaint.measureText(subText);

        linePaint.setColor(getResources().getColor(R.color.tx_fa));
        // All three constructors repeat this paint setup, so a change must be made in each.
        linePaint.setStrokeWidth(1);
    }

    public DefaultBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(getResources().getColor(R.color.white_16));

        titlePaint.setColor(getResources().getColor(R.color.tx_fa));
        titlePaint.setTextSize(ScreenUtil.spToPx(getContext(), 16));
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titleText = "  " + getContext().getResources().getString(R.string.app_name) + "  ";
        titleWidth = titlePaint.measureText(titleText);

        subPaint.setColor(getResources().getColor(R.color.tx_fa));
        subPaint.setTextSize(ScreenUtil.spToPx(getContext(), 14));
        subText = "  Ready always looks good  ";
        subTextWidth = subPaint.measureText(subText);

        linePaint.setColor(getResources().getColor(R.color.tx_fa));
        linePaint.setStrokeWidth(1);
    }

    public DefaultBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgPaint.setColor(getResources().getColor(R.color.white_16));

        titlePaint.setColor(getResources().getColor(R.color.tx_fa));
        titlePaint.setTextSize(ScreenUtil.spToPx(getContext(), 16));
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titleText = "  " + getContext().getResources().getString(R.string.app_name) + "  ";
        titleWidth = titlePaint.measureText(titleText);

        subPaint.setColor(getResources().getColor(R.color.tx_fa));
        subPaint.setTextSize(ScreenUtil.spToPx(getContext(), 14));
        subText = "  Ready always looks good  ";
        subTextWidth = subPaint.measureText(subText);

        linePaint.setColor(getResources().getColor(R.color.tx_fa));
        linePaint.setStrokeWidth(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            viewWidth = w;
            viewHeight = h;

            // Example at 3 px per dp in a 1920 px tall view: lineTop is 885, lineBottom 1011,
            // subTextY 960 and titleY 900. The top frame line therefore runs through the title's
            // height, not above it.
            lineTop = viewHeight / 2 - ScreenUtil.dpToPx(getContext(), 25);
            lineBottom = viewHeight / 2 + ScreenUtil.dpToPx(getContext(), 17);
            titleX = (viewWidth - titleWidth) / 2;
            subTextX = (viewWidth - subTextWidth) / 2;
            // drawText treats y as the baseline, so the tagline's baseline sits on the vertical
            // centre.
            subTextY = viewHeight / 2;
            titleY = subTextY - ScreenUtil.dpToPx(getContext(), 20);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    protected void drawContent(Canvas canvas) {
        canvas.drawRect(0, 0, viewWidth, viewHeight, bgPaint);
        canvas.drawText(titleText, titleX, titleY, titlePaint);
        canvas.drawText(subText, subTextX, subTextY, subPaint);
        // The top-left segment runs from the tagline's left edge in to the title's left edge; the
        // next line draws the left side down to lineBottom.
        canvas.drawLine(subTextX, lineTop, titleX, lineTop, linePaint);
        canvas.drawLine(subTextX, lineTop, subTextX, lineBottom, linePaint);
        // The same pair on the right, from the tagline's right edge back to the title's right
        // edge.
        canvas.drawLine(subTextX + subTextWidth, lineTop, titleX + titleWidth, lineTop, linePaint);
        canvas.drawLine(subTextX + subTextWidth, lineTop, subTextX + subTextWidth, lineBottom, linePaint);
        // The bottom edge closes the box under the tagline.
        canvas.drawLine(subTextX, lineBottom, subTextX + subTextWidth, lineBottom, linePaint);
    }
}
