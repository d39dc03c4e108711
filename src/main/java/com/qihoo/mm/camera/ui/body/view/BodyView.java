/*
 * Base view for an on-screen selection shape of imageWidth by imageHeight that is placed by
 * imageMatrix and kept inside a viewWidth by viewHeight area. Subclasses set those sizes and draw
 * the shape. The helpers here scale about a pivot, translate by finger movement and clamp the
 * shape back inside the area, each rejecting or trimming moves that would cross an edge. Touch
 * helpers test whether a press falls on the mapped shape or within 20 pixels of drawRect, which
 * the subclass fills with its handle position, and they compute the scaling pivot and finger
 * distances. Bitmap loaders turn a drawable resource into a bitmap for handle icons.
 */
package com.qihoo.mm.camera.ui.body.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

@SuppressWarnings("all")
public class BodyView extends View {
    /**
     * Gates drawing in subclasses; it is true from construction, and setInEdit redraws after
     * changing it.
     */
    protected boolean inEdit;
    protected OperationListener operationListener;
    protected int viewHeight;
    protected int viewWidth;
    protected int imageHeight;
    protected int imageWidth;
    /**
     * Finger position that the next translateImage delta is measured from; subclasses seed it on
     * ACTION_DOWN.
     */
    protected float lastTouchX;
    protected float lastTouchY;
    /**
     * Half the diagonal of the unscaled shape, which CircleSelectView divides handle distances by.
     */
    protected double halfDiagonal;

    /**
     * current image rect
     */
    protected RectF visibleRect = new RectF();
    protected float[] matrixValues = new float[9];
    protected float[] tempMatrixValues = new float[9];
    /**
     * The bounds checks read only its scale and translate entries, so they assume the matrix holds
     * no rotation or skew.
     */
    protected Matrix imageMatrix = new Matrix();
    /**
     * Scratch copy used to test a transform before committing it to imageMatrix.
     */
    protected Matrix tempMatrix = new Matrix();
    /**
     * Pivot for scaling, set by updateCenterAtTouch or updateCenterAtTouchEdge.
     */
    protected PointF center = new PointF();

    public BodyView(Context context) {
        super(context);
        inEdit = true;
    }

    public BodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inEdit = true;
    }

    public BodyView(Context context,
                    AttributeSet attrs,
                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inEdit = true;
    }

    public void setOperationListener(OperationListener stickerOpListener) {
        operationListener = stickerOpListener;
    }

    public void setInEdit(boolean edit) {
        inEdit = edit;
        invalidate();
    }

    public interface OperationListener {
        void onOperated(BodyView view);
    }

    protected void updateHalfDiagonal() {
        // e.g. a 540x540 shape gives about 381.8.
        halfDiagonal = Math.hypot(imageWidth, imageHeight) / 2;
    }

    /**
     * Applies a uniform scale about (centerX, centerY) only if the whole scaled shape stays within
     * the view area. Otherwise it leaves imageMatrix unchanged and returns true. e.g. a 100x100
     * shape at (50,50) scaled by 2 about (100,100) maps to 0..200 on each axis, which is accepted
     * when the view is at least 200 wide and 200 high.
     */
    protected boolean tryScale(float scaleFactor,
                               float centerX,
                               float centerY) {
        boolean revertScaled = false;

        tempMatrix.set(imageMatrix);
        tempMatrix.postScale(scaleFactor, scaleFactor, centerX, centerY);

        tempMatrix.getValues(tempMatrixValues);
        float newMinX = tempMatrixValues[2];
        float newMinY = tempMatrixValues[5];
        float newMaxX = tempMatrixValues[0] * imageWidth + tempMatrixValues[2];
        float newMaxY = tempMatrixValues[4] * imageHeight + tempMatrixValues[5];

        if (newMinX >= 0 && newMinY >= 0
                && newMaxX <= viewWidth && newMaxY <= viewHeight) {
            imageMatrix.postScale(scaleFactor, scaleFactor, centerX, centerY);
        } else {
            revertScaled = true;
        }

        return revertScaled;
    }

    protected void translateImage(float moveX, float moveY) {
        int moveDeltaX = (int) (moveX - lastTouchX);
        int moveDeltaY = (int) (moveY - lastTouchY);
        float revertTranslateX = 0;
        float revertTranslateY = 0;

        // Sub-pixel moves leave lastTouch unchanged, so they accumulate until they add up to a
        // whole pixel.
        if (moveDeltaX != 0 || moveDeltaY != 0) {
            tempMatrix.set(imageMatrix);
            tempMatrix.postTranslate(moveDeltaX, moveDeltaY);
            tempMatrix.getValues(tempMatrixValues);

            float newMinX = tempMatrixValues[2];
            float newMinY = tempMatrixValues[5];
            float newMaxX = tempMatrixValues[0] * imageWidth + tempMatrixValues[2];
            float newMaxY = tempMatrixValues[4] * imageHeight + tempMatrixValues[5];

            if (newMinX >= 0 && newMinY >= 0 && newMaxX <= viewWidth && newMaxY <= viewHeight) {
                imageMatrix.postTranslate(moveDeltaX, moveDeltaY);
            } else {
                // If the shape overshoots both sides of an axis, only the low edge is used.
                if (newMinX < 0) {
                    revertTranslateX = newMinX;
                } else if (newMaxX > viewWidth) {
                    revertTranslateX = newMaxX - viewWidth;
                }

                if (newMinY < 0) {
                    revertTranslateY = newMinY;
                } else if (newMaxY > viewHeight) {
                    revertTranslateY = newMaxY - viewHeight;
                }

                if (revertTranslateX != 0 || revertTranslateY != 0) {
                    // Moves by the delta minus the overshoot so the shape stops flush against the
                    // edge. e.g. in a view 500 wide, a shape spanning 380..480 moved by a finger
                    // +50 gives newMaxX 530 and overshoot 30, so it moves 20 and ends at 500.
                    imageMatrix.postTranslate(moveDeltaX - revertTranslateX, moveDeltaY - revertTranslateY);
                }
            }

            // Shifting the reference by the overshoot keeps the grab point fixed on the shape.
            // After the shape stops at an edge, the finger must come back to where the edge was
            // reached before the shape moves back.
            lastTouchX = moveX - revertTranslateX;
            lastTouchY = moveY - revertTranslateY;
        }
    }

    /**
     * Shifts the shape back inside the view area by its overshoot on each axis, without scaling.
     * e.g. in a view 1080 wide, a 540-wide shape at x = -67 moves right by 67 and starts at 0.
     */
    protected void clampTranslation() {
        imageMatrix.getValues(matrixValues);
        float newMinX = matrixValues[2];
        float newMinY = matrixValues[5];
        float newMaxX = matrixValues[0] * imageWidth + matrixValues[2];
        float newMaxY = matrixValues[5];
        newMaxY = matrixValues[4] * imageHeight + matrixValues[5];
        float revertTranslateX = 0;
        float revertTranslateY = 0;

        // if image rect completely in view rect, return; otherwise, adjust
        // the position
        if (!(newMinX >= 0 && newMinY >= 0
                && newMaxX <= viewWidth && newMaxY < viewHeight)) {
            // else, adjust to make sure the image Rect is within the view
            if (newMinX < 0) {
                revertTranslateX = newMinX;
            } else if (newMaxX > viewWidth) {
                revertTranslateX = newMaxX - viewWidth;
            }

            if (newMinY < 0) {
                revertTranslateY = newMinY;
            } else if (newMaxY > viewHeight) {
                revertTranslateY = newMaxY - viewHeight;
            }

            if (revertTranslateX != 0 || revertTranslateY != 0) {
                imageMatrix.postTranslate(-revertTranslateX, -revertTranslateY);
            }
        }
    }

    protected Point topLeft = new Point();
    protected Point topRight = new Point();
    protected Point bottomLeft = new Point();
    protected Point bottomRight = new Point();
    protected Point touchPoint = new Point();

    /**
     * Maps the four corners of the shape through the full matrix, including skew, truncates them
     * to pixels and tests the first pointer against the quadrilateral they form.
     */
    protected boolean hitTestImage(MotionEvent event) {
        float[] values = new float[9];
        imageMatrix.getValues(values);

        float x = 0;
        float y = 0;
        float x1 = values[Matrix.MSCALE_X] * x
                + values[Matrix.MSKEW_X] * y
                + values[Matrix.MTRANS_X];
        float y1 = values[Matrix.MSKEW_Y] * x
                + values[Matrix.MSCALE_Y] * y
                + values[Matrix.MTRANS_Y];

        x = imageWidth;
        y = 0;
        float x2 = values[Matrix.MSCALE_X] * x
                + values[Matrix.MSKEW_X] * y
                + values[Matrix.MTRANS_X];
        float y2 = values[Matrix.MSKEW_Y] * x
                + values[Matrix.MSCALE_Y] * y
                + values[Matrix.MTRANS_Y];

        x = 0;
        y = imageHeight;
        float x3 = values[Matrix.MSCALE_X] * x
                + values[Matrix.MSKEW_X] * y
                + values[Matrix.MTRANS_X];
        float y3 = values[Matrix.MSKEW_Y] * x
                + values[Matrix.MSCALE_Y] * y
                + values[Matrix.MTRANS_Y];

        x = imageWidth;
        y = imageHeight;
        float x4 = values[Matrix.MSCALE_X] * x
                + values[Matrix.MSKEW_X] * y
                + values[Matrix.MTRANS_X];
        float y4 = values[Matrix.MSKEW_Y] * x
                + values[Matrix.MSCALE_Y] * y
                + values[Matrix.MTRANS_Y];

        topLeft.x = (int) x1;
        topLeft.y = (int) y1;
        topRight.x = (int) x2;
        topRight.y = (int) y2;
        bottomLeft.x = (int) x3;
        bottomLeft.y = (int) y3;
        bottomRight.x = (int) x4;
        bottomRight.y = (int) y4;

        touchPoint.x = (int) event.getX(0);
        touchPoint.y = (int) event.getY(0);

        return isPointInQuad(topLeft, topRight, bottomLeft, bottomRight, touchPoint);
    }

    /**
     * Splits the quad along the diagonal from p2 to p3, which hitTestImage passes as top-right and
     * bottom-left, into two triangles that together cover it.
     */
    protected boolean isPointInQuad(Point p1, Point p2, Point p3, Point p4, Point point) {
        return isPointInTriangle(p1, p2, p3, point) || isPointInTriangle(p2, p3, p4, point);
    }

    /**
     * Takes the cross product of the vectors from each pair of vertices to the point. The point is
     * inside when all three products share a sign, and a zero product passes only together with
     * non-positive ones. Vertex order does not matter, because reversing it flips all three signs
     * together.
     */
    protected boolean isPointInTriangle(Point p1, Point p2, Point p3, Point point) {
        Point vector1 = new Point(point.x - p1.x, point.y - p1.y);
        Point vector2 = new Point(point.x - p2.x, point.y - p2.y);
        Point vector3 = new Point(point.x - p3.x, point.y - p3.y);

        int vxp1 = vector1.x * vector2.y - vector1.y * vector2.x;
        int vxp2 = vector2.x * vector3.y - vector2.y * vector3.x;
        int vxp3 = vector3.x * vector1.y - vector3.y * vector1.x;

        return (vxp1 <= 0 && vxp2 <= 0 && vxp3 <= 0)
                | (vxp1 > 0 && vxp2 > 0 && vxp3 > 0);
    }

    protected Rect drawRect = new Rect();

    /**
     * Accepts a first pointer inside drawRect grown by 20 pixels on every side. drawRect holds
     * what the subclass last drew; before the first draw it is all zeros, so the accepted area
     * spans -20..20 around the origin.
     */
    protected boolean isTouchNearRect(MotionEvent event) {
        int hitError = 20;
        int left = drawRect.left - hitError;
        int top = drawRect.top - hitError;
        int right = drawRect.right + hitError;
        int bottom = drawRect.bottom + hitError;

        return event.getX(0) >= left && event.getX(0) <= right
                && event.getY(0) >= top && event.getY(0) <= bottom;
    }

    /**
     * Sets the pivot to the midpoint between the shape's top-left corner and the first pointer,
     * e.g. corner (100,200) and touch (300,400) give (200,300). With a handle at the bottom-right
     * corner, this lands near the shape's centre.
     */
    protected void updateCenterAtTouch(MotionEvent event) {
        float[] matrixValues = new float[9];
        imageMatrix.getValues(matrixValues);
        float offsetX = 0;
        float offsetY = 0;
        float minX = matrixValues[Matrix.MSCALE_X] * offsetX
                + matrixValues[Matrix.MSKEW_X] * offsetY
                + matrixValues[Matrix.MTRANS_X];
        float minY = matrixValues[Matrix.MSKEW_Y] * offsetX
                + matrixValues[Matrix.MSCALE_Y] * offsetY
                + matrixValues[Matrix.MTRANS_Y];
        float maxX = minX + event.getX(0);
        float maxY = minY + event.getY(0);

        center.set(maxX / 2, maxY / 2);
    }

    /**
     * Same midpoint, but taken from the shape's top-right corner and computed from scale and
     * translation only; with a handle at the bottom-left, it lands near the centre.
     */
    protected void updateCenterAtTouchEdge(MotionEvent event) {
        float[] matrixValues = new float[9];
        imageMatrix.getValues(matrixValues);
        float minX = matrixValues[Matrix.MSCALE_X] * imageWidth + matrixValues[Matrix.MTRANS_X];
        float minY = matrixValues[Matrix.MTRANS_Y];
        float maxX = minX + event.getX(0);
        float maxY = minY + event.getY(0);

        center.set(maxX / 2, maxY / 2);
    }

    protected float distanceToCenter(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - center.x,
                event.getY(0) - center.y);
    }

    /**
     * Distance between the first two pointers, or 0 for any other pointer count, which callers
     * treat as no pinch.
     */
    protected float pointerSpan(MotionEvent event) {
        float distance = 0;

        if (2 == event.getPointerCount()) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            distance = (float) Math.sqrt(x * x + y * y);
        }

        return distance;
    }

    /**
     * Uses the bitmap of a BitmapDrawable as it is; any other drawable, such as a vector, is
     * rasterised by drawableToBitmap.
     */
    protected static Bitmap loadBitmap(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = drawableToBitmap(context, resId);
        }

        return bitmap;
    }

    protected static Bitmap drawableToBitmap(Context context, int resId) {
        Drawable vectorDrawable = AppCompatDrawableManager.get().getDrawable(context, resId);
        Bitmap bitmap;
        // Below Lollipop, the drawable is wrapped in DrawableCompat and mutated before drawing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            vectorDrawable = (DrawableCompat.wrap(vectorDrawable)).mutate();
        }

        // Rasterises at the drawable's intrinsic size, which must be positive for createBitmap to
        // succeed.
        bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);

        return bitmap;
    }

    /**
     * Integer copy of the shape bounds with fractions truncated. visibleRect is refreshed by the
     * subclass's onDraw, so this reflects the last drawn frame.
     */
    public Rect getVisibleRect() {
        Rect rect = new Rect();
        if (null != visibleRect) {
            rect.left = (int) visibleRect.left;
            rect.right = (int) visibleRect.right;
            rect.top = (int) visibleRect.top;
            rect.bottom = (int) visibleRect.bottom;
        }

        return rect;
    }
}
