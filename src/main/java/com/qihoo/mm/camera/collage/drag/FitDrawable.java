/*
 * Wraps a drawable and sizes this wrapper to fit a box while keeping the wrapped content's aspect
 * ratio. fitToSize reads the wrapped drawable's bounds as the source size and sets only this
 * wrapper's bounds. draw delegates to the wrapped drawable, which paints at its own bounds.
 */
package com.qihoo.mm.camera.collage.drag;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class FitDrawable extends Drawable {

    private Drawable drawable;
    private Rect cachedBounds;

    public FitDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    /**
     * Scales by the smaller of the two ratios so the result fits both limits. Example: a 200x100
     * source fitted to 300x300 gives ratios 1.5 and 3, so the result is 300 wide and
     * round(100*1.5)=150 high. A zero-sized source gives 0x0.
     */
    public void fitToSize(int width, int height) {
        if (drawable != null) {
            cachedBounds = drawable.getBounds();
            int srcWidth = cachedBounds.width();
            int srcHeight = cachedBounds.height();
            int dstWidth, dstHeight;
            if (srcHeight <= 0 || srcWidth <= 0) {
                dstHeight = 0;
                dstWidth = 0;
            } else {
                float scale1 = (float) width / srcWidth;
                float scale2 = (float) height / srcHeight;
                if (scale1 <= scale2) {
                    dstHeight = Math.round(srcHeight * scale1);
                    dstWidth = width;
                } else {
                    dstWidth = Math.round(srcWidth * scale2);
                    dstHeight = height;
                }
            }
            setBounds(0, 0, dstWidth, dstHeight);
        }
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
