/*
 * Custom view that draws the app name and a fixed subtitle, centered, inside a line frame.
 * initPaints measures both padded strings once. onSizeChanged turns those widths and the view size
 * into text and line positions, and onDraw only reads those cached fields. The positions are
 * therefore unset until the view has had a non-zero size.
 */
package com.qihoo.mm.camera.lucky;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class WatermarkView extends View {

    private Paint bgPaint = new Paint();
    private Paint appNamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();

    /**
     * Both strings carry two spaces on each side, so the measured widths, and the frame lines
     * built from them, include that padding.
     */
    private String appName;
    private String subtitle;
    private float appNameWidth;
    private float subtitleWidth;
    private float appNameX;
    private float subtitleX;
    private int appNameY;
    private int subtitleY;
    private int lineTop;
    private int lineBottom;

    protected int viewWidth;
    protected int viewHeight;

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public WatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // A zero width or height is ignored, leaving the earlier positions in place.
        if (w > 0 && h > 0) {
            viewWidth = w;
            viewHeight = h;
            // Lines run from 25 dp above the vertical center to 17 dp below it. The subtitle
            // baseline sits on the center and the app name baseline 20 dp above it. Example:
            // height 200 with 2 px per dp gives lineTop 50, lineBottom 134, subtitleY 100 and
            // appNameY 60.
            lineTop = viewHeight / 2 - ScreenUtil.dpToPx(getContext(), 25);
            lineBottom = viewHeight / 2 + ScreenUtil.dpToPx(getContext(), 17);
            // Each string is centered horizontally by its own measured width.
            appNameX = (viewWidth - appNameWidth) / 2;
            subtitleX = (viewWidth - subtitleWidth) / 2;
            subtitleY = viewHeight / 2;
            appNameY = subtitleY - ScreenUtil.dpToPx(getContext(), 20);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawWatermark(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    }

    private void initPaints() {
        // The background rect drawn first uses this transparent color.
        bgPaint.setColor(getResources().getColor(R.color.transparent));

        appNamePaint.setColor(getResources().getColor(R.color.tx_fa));
        appNamePaint.setTextSize(spToPx(getContext(), 16f));
        appNamePaint.setTypeface(Typeface.DEFAULT_BOLD);
        appName = "  " + getContext().getResources().getString(R.string.app_name) + "  ";
        appNameWidth = appNamePaint.measureText(appName);

        subtitlePaint.setColor(getResources().getColor(R.color.tx_fa));
        subtitlePaint.setTextSize(spToPx(getContext(), 14f));
        subtitle = "  Ready always looks good  ";
        subtitleWidth = subtitlePaint.measureText(subtitle);

        linePaint.setColor(getResources().getColor(R.color.tx_fa));
        linePaint.setStrokeWidth(1f);
    }

    /**
     * The frame is the subtitle box. The top edge is drawn as two segments running from the
     * subtitle's padded edges in to the app name's padded edges, so it stops where the name sits.
     * The sides drop from lineTop to lineBottom, and the bottom edge spans the full subtitle
     * width.
     */
    protected void drawWatermark(Canvas canvas) {
        canvas.drawRect(0, 0, viewWidth, viewHeight, bgPaint);
        canvas.drawText(appName, appNameX, appNameY, appNamePaint);
        canvas.drawText(subtitle, subtitleX, subtitleY, subtitlePaint);
        canvas.drawLine(subtitleX, lineTop, appNameX, lineTop, linePaint);
        canvas.drawLine(subtitleX, lineTop, subtitleX, lineBottom, linePaint);
        canvas.drawLine(subtitleX + subtitleWidth, lineTop, appNameX + appNameWidth, lineTop, linePaint);
        canvas.drawLine(subtitleX + subtitleWidth, lineTop, subtitleX + subtitleWidth, lineBottom, linePaint);
        canvas.drawLine(subtitleX, lineBottom, subtitleX + subtitleWidth, lineBottom, linePaint);
    }

    /**
     * Multiplies by the display's scaledDensity and rounds. For example, 16 sp at a scale of 2.0
     * gives 32 px.
     */
    public static int spToPx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return Math.round(fontScale * spValue);
    }
}
