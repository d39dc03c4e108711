package com.qihoo.mm.camera.v7;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** The title bar's menu icon: three bars (BURGER) or a back arrow (ARROW). */
public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IconState state = IconState.BURGER;

    public MaterialMenuDrawable(float density) {
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setIconState(IconState state) {
        this.state = state;
        invalidateSelf();
    }

    public IconState getIconState() {
        return state;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height()) * 0.5f;
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        float left = cx - size / 2;
        float right = cx + size / 2;
        if (state == IconState.ARROW) {
            canvas.drawLine(left, cy, right, cy, paint);
            canvas.drawLine(left, cy, cx, cy - size / 2, paint);
            canvas.drawLine(left, cy, cx, cy + size / 2, paint);
        } else {
            for (int i = -1; i <= 1; i++) {
                float y = cy + i * size / 3;
                canvas.drawLine(left, y, right, y, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
