/*
 * Draws a filled red circle as wide as the view, with a light cross rotated 45 degrees into an X
 * at its center. onSizeChanged computes the radius and cross size, and onDraw reads them, so the
 * figure is sized only once a size has been assigned.
 */
package com.qihoo.mm.camera.collage.pick.photo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo360.mobilesafe.util.ScreenUtil;

public class CancleIndicatorView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int radius;
    private float crossHalfLength;

    public CancleIndicatorView(Context context) {
        this(context, null);
    }

    public CancleIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CancleIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The 1 dp stroke width sets how thick the cross lines are; the circle is filled whatever
        // the stroke width.
        paint.setStrokeWidth(ScreenUtil.dpToPx(getContext(), 1));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the width is used, and the circle is centered at (radius, radius), so a view taller
        // than it is wide still gets a circle sized by its width.
        radius = w >> 1;
        // The two factors multiply to about 0.675, so a 48 px wide view gives radius 24 and a
        // half-length of about 16.2 px.
        crossHalfLength = radius * 0.41666667f * 1.61977519f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0xFFFC5959);
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setColor(0xFFFAFAFA);
        canvas.save();
        canvas.translate(radius, radius);
        // Translating to the center and then rotating turns the vertical and horizontal lines into
        // an X; restore undoes both transforms before the next draw.
        canvas.rotate(-45);
        canvas.drawLine(0, -crossHalfLength, 0, crossHalfLength, paint);
        canvas.drawLine(-crossHalfLength, 0, crossHalfLength, 0, paint);
        canvas.restore();
    }
}
