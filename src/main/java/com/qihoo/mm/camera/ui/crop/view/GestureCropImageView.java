package com.qihoo.mm.camera.ui.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture being cropped, placed by a matrix: dragged, pinched, rotated and flipped, and kept
 * covering the crop frame. getCroppedBitmap cuts the frame out at the picture's own resolution.
 */
public class GestureCropImageView extends ImageView {

    interface CropBoundsListener {
        void onCropAspectRatioChanged(float ratio);
    }

    private final Matrix matrix = new Matrix();
    private final RectF cropRect = new RectF();
    private Bitmap bitmap;
    private boolean placed;
    private boolean rotateEnabled = true;
    private float maxScaleMultiplier = 10f;
    private long wrapAnimDuration;
    private float targetAspectRatio;
    private CropBoundsListener boundsListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public GestureCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float max = getMinScale() * maxScaleMultiplier;
                if (getCurrentScale() * factor > max) {
                    factor = max / getCurrentScale();
                }
                postScale(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    void setCropBoundsListener(CropBoundsListener listener) {
        this.boundsListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        placed = false;
        super.setImageBitmap(bm);
        if (bm != null) {
            setTargetAspectRatio(targetAspectRatio);
            place();
        }
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    public boolean isRotateEnabled() {
        return rotateEnabled;
    }

    public void setMaxScaleMultiplier(float multiplier) {
        maxScaleMultiplier = multiplier;
    }

    public void setImageToWrapCropBoundsAnimDuration(long duration) {
        wrapAnimDuration = duration;
    }

    /** width/height of the frame; 0 takes the picture's own ratio. */
    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        float r = ratio;
        if (r <= 0 && bitmap != null && bitmap.getHeight() > 0) {
            r = bitmap.getWidth() / (float) bitmap.getHeight();
        }
        if (r > 0 && boundsListener != null) {
            boundsListener.onCropAspectRatioChanged(r);
        }
    }

    void setCropRect(RectF rect) {
        cropRect.set(rect);
        place();
        wrapCropBounds();
    }

    /** First placement: the picture just covers the frame, centred on it. */
    private void place() {
        if (placed || bitmap == null || cropRect.isEmpty()) {
            return;
        }
        placed = true;
        float scale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2, cropRect.centerY() - bitmap.getHeight() * scale / 2);
        setImageMatrix(matrix);
    }

    /** Turns the picture by the given degrees about the frame's centre. */
    public void rotate(float degrees) {
        matrix.postRotate(degrees, cropRect.centerX(), cropRect.centerY());
        setImageMatrix(matrix);
    }

    /** Mirrors the picture left to right about the frame's centre. */
    public void flip() {
        matrix.postScale(-1, 1, cropRect.centerX(), cropRect.centerY());
        setImageMatrix(matrix);
    }

    private void postScale(float factor, float px, float py) {
        matrix.postScale(factor, factor, px, py);
        setImageMatrix(matrix);
    }

    float getCurrentScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    private float getMinScale() {
        if (bitmap == null || cropRect.isEmpty()) {
            return getCurrentScale();
        }
        return Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
    }

    /** The frame's corners in picture coordinates. */
    private float[] cropCornersInBitmap() {
        float[] pts = {cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(pts);
        return pts;
    }

    /** Scales up, then moves the picture, so that it covers the whole frame again. */
    public void wrapCropBounds() {
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        float[] p = cropCornersInBitmap();
        float minX = Math.min(Math.min(p[0], p[2]), Math.min(p[4], p[6]));
        float maxX = Math.max(Math.max(p[0], p[2]), Math.max(p[4], p[6]));
        float minY = Math.min(Math.min(p[1], p[3]), Math.min(p[5], p[7]));
        float maxY = Math.max(Math.max(p[1], p[3]), Math.max(p[5], p[7]));
        float need = Math.max((maxX - minX) / bitmap.getWidth(), (maxY - minY) / bitmap.getHeight());
        if (need > 1f) {
            matrix.postScale(need, need, cropRect.centerX(), cropRect.centerY());
            p = cropCornersInBitmap();
            minX = Math.min(Math.min(p[0], p[2]), Math.min(p[4], p[6]));
            maxX = Math.max(Math.max(p[0], p[2]), Math.max(p[4], p[6]));
            minY = Math.min(Math.min(p[1], p[3]), Math.min(p[5], p[7]));
            maxY = Math.max(Math.max(p[1], p[3]), Math.max(p[5], p[7]));
        }
        float dx = minX < 0 ? minX : (maxX > bitmap.getWidth() ? maxX - bitmap.getWidth() : 0);
        float dy = minY < 0 ? minY : (maxY > bitmap.getHeight() ? maxY - bitmap.getHeight() : 0);
        // Moving the frame by (dx, dy) in the picture is moving the picture by the mapped opposite.
        float[] shift = {dx, dy};
        matrix.mapVectors(shift);
        matrix.postTranslate(shift[0], shift[1]);
        setImageMatrix(matrix);
    }

    /** The part of the picture under the frame, at the picture's resolution. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null || cropRect.isEmpty()) {
            return bitmap;
        }
        float scale = getCurrentScale();
        int w = Math.max(1, Math.round(cropRect.width() / scale));
        int h = Math.max(1, Math.round(cropRect.height() / scale));
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.scale(1 / scale, 1 / scale);
        canvas.translate(-cropRect.left, -cropRect.top);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            wrapCropBounds();
        }
        return true;
    }
}
