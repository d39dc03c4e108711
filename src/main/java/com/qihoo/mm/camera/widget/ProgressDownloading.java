package com.qihoo.mm.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.qihoo.mm.camera.locale.widget.LocaleTextView;

/**
 * A download button that fills from the left with the progress, 0 to 100, under its text.
 */
public class ProgressDownloading extends LocaleTextView {
    private final Paint fill = new Paint();
    private float progress;
    private float shown;

    public ProgressDownloading(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(0xff14d6bd);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
    }

    /** Moves the filled part to the last progress set. */
    public void playProgressAnimation() {
        shown = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * shown / 100f, getHeight(), fill);
        super.onDraw(canvas);
    }
}
