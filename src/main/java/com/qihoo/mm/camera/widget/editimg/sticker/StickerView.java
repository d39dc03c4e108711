package com.qihoo.mm.camera.widget.editimg.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker on the editor's sticker layer: its bitmap drawn through a matrix that one finger
 * moves and two fingers scale and turn. While in edit it shows a frame and a delete button at its
 * top left corner; a touch on a sticker not in edit asks to edit it.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onEdit(StickerView view);

        void onDeleteClick();
    }

    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float deleteRadius;
    private Bitmap bitmap;
    private boolean inEdit;
    private String stickerId;
    private String themeId;
    private OperationListener listener;
    private float lastX;
    private float lastY;
    private float lastSpacing;
    private float lastAngle;

    public StickerView(Context context) {
        super(context);
        deleteRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    public String getStickerId() {
        return stickerId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    /**
     * Places the bitmap in the middle of a layer of the given size, a third of its width wide.
     */
    public void setBitmap(Bitmap bitmap, int layerWidth, int layerHeight) {
        this.bitmap = bitmap;
        matrix.reset();
        if (bitmap != null && bitmap.getWidth() > 0) {
            float scale = layerWidth / 3f / bitmap.getWidth();
            matrix.postScale(scale, scale);
            matrix.postTranslate((layerWidth - bitmap.getWidth() * scale) / 2f,
                    (layerHeight - bitmap.getHeight() * scale) / 2f);
        }
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            float[] p = corners();
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
            }
            canvas.drawCircle(p[0], p[1], deleteRadius, framePaint);
            float d = deleteRadius / 2;
            canvas.drawLine(p[0] - d, p[1] - d, p[0] + d, p[1] + d, framePaint);
            canvas.drawLine(p[0] - d, p[1] + d, p[0] + d, p[1] - d, framePaint);
        }
    }

    private boolean isOnSticker(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()).contains(point[0], point[1]);
    }

    private boolean isOnDelete(float x, float y) {
        float[] p = corners();
        return Math.hypot(x - p[0], y - p[1]) <= deleteRadius * 1.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inEdit && isOnDelete(event.getX(), event.getY())) {
                    if (listener != null) {
                        listener.onDeleteClick();
                    }
                    return true;
                }
                if (!isOnSticker(event.getX(), event.getY())) {
                    return false;
                }
                if (!inEdit && listener != null) {
                    listener.onEdit(this);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastSpacing = spacing(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float spacing = spacing(event);
                    float angle = angle(event);
                    float cx = (event.getX(0) + event.getX(1)) / 2;
                    float cy = (event.getY(0) + event.getY(1)) / 2;
                    if (lastSpacing > 0) {
                        matrix.postScale(spacing / lastSpacing, spacing / lastSpacing, cx, cy);
                    }
                    matrix.postRotate(angle - lastAngle, cx, cy);
                    lastSpacing = spacing;
                    lastAngle = angle;
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {
                    int keep = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(keep);
                    lastY = event.getY(keep);
                }
                return true;
            default:
                return true;
        }
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
