/*
 * Wraps another drawable and keeps alpha and a color filter on the wrapper, pushing them onto the
 * inner drawable only at draw time, together with the wrapper's bounds.
 */
package com.qihoo.mm.camera.lockscreen.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class AlphaDrawableWrapper extends Drawable {
    private Drawable drawable;
    private int alpha = 255;
    private ColorFilter colorFilter;

    public AlphaDrawableWrapper(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            if (drawable != null) {
                // These are reapplied on every draw, so changes to the wrapper show up at the next
                // draw; a null inner drawable draws nothing.
                drawable.setAlpha(alpha);

                if (colorFilter != null) {
                    drawable.setColorFilter(colorFilter);
                }

                drawable.setBounds(getBounds());
                drawable.draw(canvas);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Clearing the filter also clears the inner one, because draw only pushes a filter that is
        // not null.
        if (cf == null && colorFilter != null && drawable != null) {
            drawable.clearColorFilter();
        }
        colorFilter = cf;
    }

    @Override
    public int getOpacity() {
        return drawable != null ? drawable.getOpacity() : PixelFormat.TRANSPARENT;
    }
}
