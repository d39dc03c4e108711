/*
 * Custom view that draws an upper-case label centred inside a stroked rectangle and sizes itself
 * to fit the text. Colours, stroke width, text size and auto-scaling come from styled attributes,
 * with fixed values as fallbacks. setSelected switches both paints to the selected text colour.
 * setText shrinks the font for longer labels and requests a new layout.
 */
package com.qihoo.mm.camera.widget.filterpanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.mm.camera.R;

public class SectionView extends View {
    private String text;
    private int defaultColor;
    private Paint strokePaint;
    private Paint textPaint;
    private Paint.FontMetrics fontMetrics;
    private boolean autoScaleText;
    private float strokeWidth = 2f;
    private float textSize = 24;
    private int selectedBackgroundColor;
    private int selectedTextColor= Color.WHITE;

    public SectionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Half-transparent white fallback for the unselected colour; it is set before the
        // attributes are read so that it serves as their default.
        defaultColor = Color.argb(128, 255, 255, 255);
        readAttributes(context, attributeSet);
    }

    public SectionView(Context context) {
        this(context, null);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SectionView);
        strokeWidth = a.getDimension(3, strokeWidth);
        textSize = a.getDimension(4, textSize);
        defaultColor = a.getColor(2, defaultColor);
        selectedBackgroundColor = a.getColor(1, selectedBackgroundColor);
        selectedTextColor = a.getColor(0, selectedTextColor);
        autoScaleText = a.getBoolean(5, false);
        a.recycle();
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
        // The unselected frame uses the selected background colour when one is given (non-zero)
        // and the default colour otherwise; setSelected restores the same choice.
        strokePaint.setColor(selectedBackgroundColor != 0 ? selectedBackgroundColor : defaultColor);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(defaultColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        fontMetrics = textPaint.getFontMetrics();
    }

    @Override
    public void setSelected(boolean selected) {
        strokePaint.setColor(selected ? selectedTextColor : (selectedBackgroundColor != 0 ? selectedBackgroundColor : defaultColor));
        textPaint.setColor(selected ? selectedTextColor : defaultColor);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = (int) textPaint.measureText(text);
        // The width is the text's advance and the height spans ascent to descent, using metrics
        // taken at the initial text size; both are then resolved against the parent's specs.
        int i = (int) (fontMetrics.descent - fontMetrics.ascent);
        setMeasuredDimension(resolveSizeAndState(n,
                widthMeasureSpec, 0), resolveSizeAndState(i, heightMeasureSpec, 0));
    }

    public void setText(String value) {
        // Null or blank text becomes a single space, so measuring and drawing always have a
        // string.
        value = (value == null || value.trim().length() == 0) ? " " : value;
        value = value.toUpperCase();
        // The size drops by 4 px for each extra character, down to half the base size. With a 24
        // px base, ABC gets 16 px, and four or more letters get 12 px.
        this.text = value;
        // longer labels get a smaller font
        textPaint.setTextSize(Math.max(textSize - (value.length() - 1) * 4, textSize / 2));
        if (autoScaleText) {
            // With auto-scaling on, labels longer than one character are also narrowed to 80%
            // width.
            textPaint.setTextScaleX(value.length() > 1 ? .8f : 1f);
        }
        requestLayout();
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the framework apply alpha without an offscreen layer.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = strokeWidth / 2;
        // The rectangle is inset by half the stroke width, so the whole stroke stays inside the
        // view.
        canvas.drawRect(0 + h, 0 + h, getWidth() - h, getHeight() - h, strokePaint);
        // The baseline sits below the centre by half the absolute sum of ascent and descent, which
        // centres the glyphs vertically. With an ascent of −22 and a descent of 6, the baseline
        // sits 8 px below the centre.
        canvas.drawText(text, getWidth() / 2, getHeight() / 2 + (int) Math.abs(fontMetrics.descent + fontMetrics.ascent) / 2, textPaint);
    }
}
