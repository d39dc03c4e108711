/*
 * Draws and moves an on-image frame used to pick a hip or waist region. layoutImage fits the frame
 * to the parent and sets its matrix, scale limits and zoom icon. onDraw turns the matrix into
 * on-screen bounds and draws two curved sides, a centre line and the icon. onTouchEvent moves or
 * resizes the frame: a touch for which isTouchNearRect holds zooms around center, a touch on the
 * image drags it, and a second finger starts a damped pinch. The matrix and visibleRect are shared
 * by drawing and touch handling, and layoutImage must run before drawing because it loads the
 * icon.
 */
package com.qihoo.mm.camera.ui.body.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qihoo.mm.camera.R;

public class RectSelectView extends BodyView {

    private Paint borderPaint;

    private Paint fillPaint;
    /**
     * Horizontal inset, in unscaled frame units, of the curve ends from the frame's sides; onDraw
     * multiplies it by the matrix scale.
     */
    private int curveInset;
    private Bitmap zoomIcon;
    private int iconWidth;
    private int iconHeight;
    private Paint strokePaint;

    /**
     * Chooses the curve shape and the vertical placement in layoutImage, so set it before
     * layoutImage for the Waist placement to apply.
     */
    private Type location = Type.Waist;
    public enum Type {
        Hip,
        Waist
    }

    public RectSelectView(Context context) {
        super(context);
        initPaints();
    }

    public RectSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RectSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.parseColor("#14D6BD"));
        strokePaint.setStrokeWidth(10);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.parseColor("#14D6BD"));
        fillPaint.setStrokeWidth(10);

    }

    public void setLocation(Type location) {
        this.location = location;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the frame has a nonzero size, and only while inEdit is set.
        if (imageHeight != 0 && imageWidth != 0) {

            imageMatrix.getValues(matrixValues);

            if (inEdit) {
                float left = matrixValues[Matrix.MTRANS_X];
                float top = matrixValues[Matrix.MTRANS_Y];
                // Screen bounds are translate plus scale times size: translate 100 and scale 2 on
                // width 150 give left 100 and right 400. Rotation and skew entries are not read.
                float right = matrixValues[Matrix.MSCALE_X] * imageWidth + matrixValues[Matrix.MTRANS_X];
                float bottom  = matrixValues[Matrix.MSCALE_Y] * imageHeight + matrixValues[Matrix.MTRANS_Y];
                float middle = (top + bottom) / 2;
                // The inset is scaled by the vertical scale factor and applied to the horizontal
                // positions.
                float deltaX = matrixValues[Matrix.MSCALE_Y] * curveInset;

                canvas.save();

                // visibleRect keeps the full outer bounds before left and right move inward; the
                // curves use it as their outer anchor and the centre line reads its centerY.
                visibleRect.left = left;
                visibleRect.top = top;
                visibleRect.bottom = bottom;
                visibleRect.right = right;

                // draw zoom icon
                drawRect.left = (int) right;
                drawRect.right = drawRect.left + iconWidth;
                drawRect.top = (int) (bottom - iconHeight / 2);
                drawRect.bottom = drawRect.top + iconHeight;
                canvas.drawBitmap(zoomIcon, null, drawRect, null);

                float xOffset = 0, xRight = 0;
                left += deltaX;
                right -= deltaX;
                // Hip: each side curves from the inset ends out toward the outer edge, so its
                // middle bulges outward. The midpoint from quadraticPoint at t = 0.5 lies half the
                // inset inside the edge: with outer left 100 and inset 60, left is 160, the
                // midpoint 130 and xOffset 30, so translating by -30 puts the bulge on the edge.
                if (location == Type.Hip) {
                    leftPath.reset();
                    leftPath.moveTo(left, bottom);
                    leftPath.quadTo(visibleRect.left, middle, left, top);
                    float result = quadraticPoint(0.5f, left, visibleRect.left, left);
                    xOffset = result - visibleRect.left;

                    rightPath.reset();
                    rightPath.moveTo(right, top);
                    rightPath.quadTo(visibleRect.right, middle, right, bottom);
                    float rightResult = quadraticPoint(0.5f, right, visibleRect.right, right);
                    xRight = visibleRect.right - rightResult;
                } else {
                    // Waist: each side runs from the outer corners and bends inward toward the
                    // inset point, giving a pinched shape with no extra shift.
                    leftPath.reset();
                    leftPath.moveTo(visibleRect.left, bottom);
                    leftPath.quadTo(left, middle, visibleRect.left, top);
                    rightPath.reset();
                    rightPath.moveTo(visibleRect.right, top);
                    rightPath.quadTo(right, middle, visibleRect.right, bottom);
                }

                // Each side is drawn under its own save and restore so its shift does not carry
                // over to the other side or the centre line.
                canvas.save();

                canvas.translate(-xOffset, 0);
                canvas.drawPath(leftPath, strokePaint);
                canvas.restore();

                canvas.save();
                canvas.translate(xRight, 0);
                canvas.drawPath(rightPath, strokePaint);
                canvas.restore();

                // The centre line joins the two inset positions at the frame's vertical middle.
                canvas.drawLine(left, visibleRect.centerY(), right, visibleRect.centerY(), fillPaint);
                canvas.restore();
            }
        }
    }

    private Path leftPath = new Path();
    private Path rightPath = new Path();

    /**
     * Evaluates one coordinate of a quadratic Bezier curve at parameter t; at t = 0.5 it is a
     * quarter of each end plus half the control point.
     */
    private float quadraticPoint(float t, float p0, float p1, float p2){
        float s = 1 - t;
        return s * s * p0 + 2 * t * s * p1 + t * t * p2;
    }

    /**
     * Fits the frame with its longer side capped at half the parent's shorter side, then resets
     * and places the matrix. With parent 1080x1920 and size 600x300 the cap is 540, so the frame
     * becomes 540x270.
     */
    public void layoutImage(int width, int height, int parentWidth, int parentHeight) {
        viewHeight = parentHeight;
        viewWidth = parentWidth;

        //get initialize height or width
        int initialSize = (int)(Math.min(parentHeight, parentWidth) * 0.5f);
        int maxSize = Math.min(Math.max(width, height), initialSize);
        float aspect = height * 1f / width;
        if (width >= height) {
            imageWidth = maxSize;
            imageHeight = (int)(imageWidth * aspect);
        } else {
            imageHeight = maxSize;
            imageWidth = (int) (imageHeight / aspect);
        }

        int w = imageWidth;
        int h = imageHeight;
        // Unscaled width kept as the reference for the pinch limits in onTouchEvent.
        baseWidth = imageWidth;
        // The inset uses the fitted shorter side: a fitted 400x200 gives 60.
        curveInset = (int)(Math.min(imageWidth, imageHeight) * 0.3f);

        // The matrix is reset before placement, so the postTranslate below starts from identity.
        imageMatrix.reset();

        updateHalfDiagonal();

        updateScaleLimits();

        // Hip centres the frame in the parent; Waist puts its centre at two fifths of the parent
        // height.
        if (location == Type.Hip) {
            imageMatrix.postTranslate(parentWidth / 2 - w / 2, parentHeight / 2 - h / 2);
        } else {
            imageMatrix.postTranslate(parentWidth / 2 - w / 2, parentHeight * 2 / 5 - h / 2);
        }
        clampTranslation();
        invalidate();
    }

    /**
     * Lets the longer side shrink to an eighth of the matching view size and grow to the full view
     * size. With view width 1080 and frame width 540, the minimum is 135/540 = 0.25 and the
     * maximum 2. A side already under an eighth cannot shrink, and one larger than the view cannot
     * grow.
     */
    private void updateScaleLimits() {
        if (imageWidth >= imageHeight) {
            float w = viewWidth / 8;
            if (imageWidth < w) {
                minScaleRatio = 1f;
            } else {
                minScaleRatio = w * 1.0f / imageWidth;
            }

            if (imageWidth > viewWidth) {
                maxScaleRatio = 1f;
            } else {
                maxScaleRatio = viewWidth * 1.0f / imageWidth;
            }
        } else {
            float h = viewHeight / 8;
            if (imageHeight < h) {
                minScaleRatio = 1f;
            } else {
                minScaleRatio = h * 1.0f / imageHeight;
            }

            if (imageHeight > viewHeight) {
                maxScaleRatio = 1f;
            } else {
                maxScaleRatio = viewHeight * 1.0f / imageHeight;
            }
        }

        // zoomIcon is assigned only here, so onDraw depends on layoutImage having run first.
        zoomIcon = loadBitmap(getContext(), R.drawable.ic_cn_stickers_zoom);
        iconWidth = (int)(1.0f * zoomIcon.getWidth());
        iconHeight = (int)(1.0f * zoomIcon.getHeight());
    }

    private float lastDistance;
    private boolean isDragging;
    private float pinchStartDistance;
    private boolean isScaling = false;
    private final float minPinchDistance = 20f;
    /**
     * Damps pinch scaling: only 9% of the relative span change is applied per event.
     */
    private final float scaleSensitivity = 0.09f;
    private boolean isZooming = false;
    private float minScaleRatio = 0.5f, maxScaleRatio = 1.2f;

    private float baseWidth = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays true unless the first touch misses both the zoom target and the image; returning
        // false for ACTION_DOWN means the view gets no more events of that gesture.
        boolean actionHandled = true;
        float scale = 1f;
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                // The zoom check comes first, so it wins where a touch also hits the image.
                if (isTouchNearRect(event)) {
                    isZooming = true;
                    updateCenterAtTouch(event);
                    lastDistance = distanceToCenter(event);
                } else if (hitTestImage(event)) {
                    isDragging = true;
                    lastTouchX = event.getX(0);
                    lastTouchY = event.getY(0);
                } else {
                    actionHandled = false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isScaling) {
                    float currentDistance = pointerSpan(event);
                    // A span of zero or under minPinchDistance leaves scale at 1.
                    if (currentDistance != 0 && !(currentDistance < minPinchDistance)) {
                        // With a start span of 200 and a current span of 300 the factor is 1 + 0.5
                        // * 0.09 = 1.045. pinchStartDistance stays fixed during the pinch, so each
                        // MOVE applies the factor again to the current size.
                        scale = 1f + (currentDistance / pinchStartDistance - 1f) * scaleSensitivity;
                    }

                    float curWidth =Math.abs(visibleRect.right - visibleRect.left) * scale;
                    float ratio = curWidth / baseWidth;
                    // The scale is dropped only when it would push further past a limit; moves
                    // back toward the range still pass.
                    if ((ratio <= minScaleRatio && scale < 1.0f) || (ratio >= maxScaleRatio && scale > 1.0f)) {
                        scale = 1f;
                    } else {
                        lastDistance = distanceToCenter(event);
                    }

                    tryScale(scale, center.x, center.y);
                    invalidate();
                } else if (isZooming) {
                    // The factor is the new distanceToCenter value over the one from the previous
                    // accepted event, so each move applies only the change since then.
                    scale = distanceToCenter(event) / lastDistance;
                    // This limit measures distanceToCenter against halfDiagonal, not the frame
                    // width used by the pinch branch.
                    if ((distanceToCenter(event) / halfDiagonal <= minScaleRatio && scale < 1.0f) || (distanceToCenter(event) / halfDiagonal >= maxScaleRatio && scale > 1.0f)) {
                        scale = 1f;
                        // Once blocked at a limit and no longer near the frame, zooming ends for
                        // the rest of the gesture.
                        if(!isTouchNearRect(event)){
                            isZooming = false;
                        }
                    } else {
                        lastDistance = distanceToCenter(event);
                    }

                    tryScale(scale, center.x, center.y);

                    invalidate();
                } else if (isDragging) {
                    translateImage(event.getX(0), event.getY(0));
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                isZooming = false;
                isDragging = false;
                isScaling = false;
                break;
            }
            // A second finger cancels dragging and zooming; a pinch starts only if the fingers are
            // farther apart than minPinchDistance, and updateCenterAtTouch sets the point it
            // scales around.
            case MotionEvent.ACTION_POINTER_DOWN: {
                float distance = pointerSpan(event);
                if (distance > minPinchDistance) {
                    pinchStartDistance = pointerSpan(event);
                    isScaling = true;
                    updateCenterAtTouch(event);
                } else {
                    isScaling = false;
                }
                isDragging = false;
                isZooming = false;

                break;
            }
        }

        // The listener hears about every handled event, each MOVE included, but not a rejected
        // first touch.
        if (actionHandled && null != operationListener) {
            operationListener.onOperated(this);
        }
        return actionHandled;
    }


}
