package com.qihoo.mm.camera.ui.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame drawn over the picture, with the outside dimmed. Mode 1 (freestyle) lets a
 * corner be dragged; mode 0 keeps the frame at the target ratio.
 */
public class OverlayView extends View {

    public interface OverlayListener {
        void onCropRectUpdated(RectF rect);
    }

    private final RectF cropRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final float padding;
    private final float touchSlop;
    private float targetRatio;
    private int freestyleMode;
    private int corner = -1;
    private OverlayListener listener;

    public OverlayView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        padding = 16 * density;
        touchSlop = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
    }

    void setOverlayListener(OverlayListener listener) {
        this.listener = listener;
    }

    public void setFreestyleCropMode(int mode) {
        freestyleMode = mode;
    }

    public RectF getCropViewRect() {
        return cropRect;
    }

    void setTargetAspectRatio(float ratio) {
        targetRatio = ratio;
        updateCropRect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCropRect();
    }

    /** The largest frame of the target ratio inside the padded view, centred. */
    private void updateCropRect() {
        float w = getWidth() - 2 * padding;
        float h = getHeight() - 2 * padding;
        if (w <= 0 || h <= 0 || targetRatio <= 0) {
            return;
        }
        float fw = w;
        float fh = w / targetRatio;
        if (fh > h) {
            fh = h;
            fw = h * targetRatio;
        }
        float left = (getWidth() - fw) / 2;
        float top = (getHeight() - fh) / 2;
        cropRect.set(left, top, left + fw, top + fh);
        notifyCropRect();
        invalidate();
    }

    private void notifyCropRect() {
        if (listener != null) {
            listener.onCropRectUpdated(cropRect);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (freestyleMode != 1 || cropRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                corner = findCorner(x, y);
                return corner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (corner < 0) {
                    return false;
                }
                float min = touchSlop * 2;
                x = Math.max(padding, Math.min(getWidth() - padding, x));
                y = Math.max(padding, Math.min(getHeight() - padding, y));
                if (corner == 0 || corner == 3) {
                    cropRect.left = Math.min(x, cropRect.right - min);
                } else {
                    cropRect.right = Math.max(x, cropRect.left + min);
                }
                if (corner == 0 || corner == 1) {
                    cropRect.top = Math.min(y, cropRect.bottom - min);
                } else {
                    cropRect.bottom = Math.max(y, cropRect.top + min);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (corner >= 0) {
                    corner = -1;
                    notifyCropRect();
                    return true;
                }
                return false;
            default:
                return corner >= 0;
        }
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left; -1 for none. */
    private int findCorner(float x, float y) {
        float[] xs = {cropRect.left, cropRect.right, cropRect.right, cropRect.left};
        float[] ys = {cropRect.top, cropRect.top, cropRect.bottom, cropRect.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - xs[i]) < touchSlop && Math.abs(y - ys[i]) < touchSlop) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cropRect.isEmpty()) {
            return;
        }
        dimPath.reset();
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dimPath.addRect(cropRect, Path.Direction.CW);
        canvas.drawColor(Color.TRANSPARENT);
        Paint dim = new Paint();
        dim.setColor(0x8C000000);
        canvas.drawPath(dimPath, dim);
        canvas.drawRect(cropRect, framePaint);
    }
}
