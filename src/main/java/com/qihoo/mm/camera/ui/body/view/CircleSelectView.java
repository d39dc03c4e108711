/*
 * Draws a circular selection inside a square shape that the user can drag, resize with a corner
 * handle or resize by pinching. setupCircle sizes the square from the picture and view sizes,
 * places it for a face or one side of the chest, clamps it into the view, sets scale limits and
 * loads the handle icon that onDraw relies on. onDraw derives visibleRect from imageMatrix, draws
 * the handle at the chosen bottom corner and strokes the inscribed circle. onTouchEvent picks one
 * mode per gesture, feeds BodyView's bounded scale and translate helpers and reports each handled
 * event to the operation listener.
 */
package com.qihoo.mm.camera.ui.body.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qihoo.mm.camera.R;

public class CircleSelectView extends BodyView {

    public enum LocType {
        Face,
        LeftBreast,
        RightBreast
    }

    public enum Location {
        LEFT_BOTTOM,
        RIGHT_BOTTOM
    }

    /**
     * Drag mode, set when ACTION_DOWN lands inside the square but off the handle.
     */
    private boolean isDragging;

    private int iconWidth;
    private int iconHeight;
    private Bitmap zoomIcon;
    private Paint outlinePaint;
    private Paint borderPaint;
    /**
     * Finger-to-pivot distance at the last accepted handle step; the next step's factor is the new
     * distance divided by this.
     */
    private float lastDistance;

    private Location location = Location.LEFT_BOTTOM;
    Matrix iconMatrix = new Matrix();

    /**
     * Two-finger span captured on ACTION_POINTER_DOWN; it stays fixed for the whole pinch.
     */
    private float initialSpan;
    private boolean isPinching = false;
    private final float minPinchSpan = 20f;
    /**
     * Damps pinches: the factor applied on each move event is 1 + (span ratio - 1) * 0.09.
     */
    private final float pinchSensitivity = 0.09f;

    private boolean isScalingHandle = false;

    /**
     * Size limits expressed as ratios: of baseSize for pinches and of halfDiagonal for handle
     * distance. updateScaleLimits recomputes them.
     */
    private float minScale = 0.5f;
    private float maxScale = 1.2f;

    /**
     * Square side at setup; pinch sizes are measured against it.
     */
    private float baseSize = 0;

    public CircleSelectView(Context context) {
        super(context);
        initPaints();
    }

    public CircleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleSelectView(Context context,
                            AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        outlinePaint = new Paint();
        outlinePaint.setColor(0xffffffff);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2f);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.parseColor("#14D6BD"));
        borderPaint.setStrokeWidth(10f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before setupCircle gives the square a size, or while inEdit is false.
        if(imageHeight != 0 && imageWidth != 0 && inEdit) {
            imageMatrix.getValues(matrixValues);

            float minX = matrixValues[Matrix.MTRANS_X];
            float minY = matrixValues[Matrix.MTRANS_Y];
            float maxX = matrixValues[Matrix.MSCALE_X] * imageWidth + matrixValues[Matrix.MTRANS_X];
            float maxY = matrixValues[Matrix.MTRANS_Y];
            maxY = matrixValues[Matrix.MSCALE_Y] * imageHeight + matrixValues[Matrix.MTRANS_Y];

            visibleRect.left = minX;
            visibleRect.top = minY;
            visibleRect.bottom = maxY;
            visibleRect.right = maxX;

            // The circle is inscribed in the square, so its radius is half the mapped width.
            float radius = visibleRect.width() / 2;
            iconMatrix.reset();

            if (location == Location.RIGHT_BOTTOM) {
                // Icon centred on the bottom-right corner.
                drawRect.left = (int) (maxX - iconWidth / 2);
                drawRect.right = (int) (maxX + iconWidth / 2);
                drawRect.top = (int) (maxY - iconHeight / 2);
                drawRect.bottom = (int) (maxY + iconHeight / 2);

                iconMatrix.setTranslate(drawRect.left, drawRect.top);
                canvas.drawBitmap(zoomIcon, iconMatrix, null);
            } else if (location == Location.LEFT_BOTTOM) {
                // icon is rotated by 90 degrees, so its width spans vertically
                drawRect.left = (int) (minX - iconWidth / 2);
                drawRect.right = (int) (minX + iconWidth / 2);
                drawRect.top = (int) (maxY - iconWidth / 2);
                drawRect.bottom = (int) (maxY + iconWidth / 2);

                // Rotating about the origin moves the bitmap into negative x. Adding iconWidth to
                // the translation shifts it back, so a square icon fills drawRect.
                iconMatrix.postRotate(90f);
                iconMatrix.postTranslate(drawRect.left + iconWidth, drawRect.top);
                canvas.drawBitmap(zoomIcon, iconMatrix, null);
            }

            canvas.drawCircle(visibleRect.centerX(), visibleRect.centerY(), radius, borderPaint);
        }
    }

    /**
     * The side is the smaller picture dimension capped at half the smaller view dimension, e.g. an
     * 800x600 picture in a 1080x1920 view gives min(600, 540) = 540. The sizes and view area must
     * be set before updateScaleLimits, which reads them.
     */
    public void setupCircle(int width, int height, int viewWidth, int viewHeight, Location location, LocType locType) {
        this.location = location;

        int xSize = Math.min(width, height);

        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;

        imageWidth = Math.min(xSize, (int) (Math.min(viewHeight, viewWidth) * 0.5f));
        imageHeight = imageWidth;

        xSize = imageWidth;
        int ySize = imageHeight;

        baseSize = imageWidth;

        imageMatrix.reset();
        updateHalfDiagonal();

        updateScaleLimits();

        // Offsets use integer arithmetic. With side 540 in a 1080x1920 view, Face translates to
        // (270, 50), centring the square horizontally at one sixth of the height.
        if (locType == LocType.Face) {
            imageMatrix.postTranslate(viewWidth / 2 - xSize / 2, viewHeight / 6 - ySize / 2);
        } else if (locType == LocType.LeftBreast) {
            // LeftBreast gives (540 - 607, 210) = (-67, 210) and RightBreast gives (607, 210).
            // clampTranslation below removes their overshoot past the left or right edge.
            imageMatrix.postTranslate(viewWidth / 2 - xSize * 9 / 8, viewHeight * 1 / 4 - ySize / 2);
        } else if (locType == LocType.RightBreast) {
            imageMatrix.postTranslate(viewWidth / 2 + xSize / 8, viewHeight * 1 / 4 - ySize / 2);
        }

        clampTranslation();
        invalidate();
    }

    /**
     * Since setupCircle makes the sides equal, the first branch runs. e.g. with viewWidth 1080 and
     * side 540: minScale = (1080 / 8 = 135) / 540 = 0.25 and maxScale = 1080 / 540 = 2. viewWidth
     * / 8 is integer division done before the float multiply.
     */
    private void updateScaleLimits() {
        if (imageWidth >= imageHeight) {
            if (imageWidth < viewWidth / 8) {
                minScale = 1f;
            } else {
                minScale = viewWidth / 8 * 1f / imageWidth;
            }

            if (imageWidth > viewWidth) {
                maxScale = 1f;
            } else {
                maxScale = viewWidth * 1f / imageWidth;
            }
        } else {
            if (imageHeight < viewHeight / 8) {
                minScale = 1f;
            } else {
                minScale = viewHeight / 8 * 1f / imageHeight;
            }

            if (imageHeight > viewHeight) {
                maxScale = 1f;
            } else {
                maxScale = viewHeight * 1f / imageHeight;
            }
        }

        // The icon is reloaded on each setup; its size positions drawRect in onDraw.
        zoomIcon = loadBitmap(getContext(), R.drawable.ic_cn_stickers_zoom);
        iconWidth = (int) (zoomIcon.getWidth() * 1f);
        iconHeight = (int) (zoomIcon.getHeight() * 1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Becomes false only for an ACTION_DOWN that misses both the handle and the square; the
        // view then receives no further events of that gesture.
        boolean handled = true;

        float scale;

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // The handle is tested first, so a press on it wins over dragging the square
                // beneath it.
                if (isTouchNearRect(event)) {
                    isScalingHandle = true;
                    if (location == Location.LEFT_BOTTOM) {
                        updateCenterAtTouchEdge(event);
                    } else {
                        updateCenterAtTouch(event);
                    }

                    lastDistance = distanceToCenter(event);
                } else if (hitTestImage(event)) {
                    isDragging = true;
                    lastTouchX = event.getX(0);
                    lastTouchY = event.getY(0);
                } else {
                    handled = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPinching) {
                    float curSpan = pointerSpan(event);

                    if (curSpan == 0 || curSpan < minPinchSpan) {
                        scale = 1f;
                    } else {
                        // e.g. a span going from 200 to 400 gives (2 - 1) * 0.09 + 1 = 1.09.
                        // Because initialSpan is not updated, this factor is applied again on each
                        // move while the fingers stay apart.
                        scale = (curSpan / initialSpan - 1.0f) * pinchSensitivity + 1.0f;
                    }

                    // Projected size as a ratio of baseSize; at a limit, only a factor pointing
                    // back inside the range is allowed.
                    float curSize = Math.abs(visibleRect.right - visibleRect.left) * scale / baseSize;
                    if ((curSize <= minScale && scale < 1f)
                            || (curSize >= maxScale && scale > 1f)) {
                        scale = 1f;
                    } else {
                        lastDistance = distanceToCenter(event);
                    }

                    // tryScale can still refuse the step if the circle would leave the view.
                    tryScale(scale, center.x, center.y);
                    invalidate();
                } else if (isScalingHandle) {
                    float distance = distanceToCenter(event);
                    // The factor is the change in finger-to-pivot distance since the last accepted
                    // step. The size check instead uses that distance over halfDiagonal, e.g. 382
                    // / 381.8 ≈ 1 for a 540 square.
                    scale = distance / lastDistance;
                    float curSize = (float) (distance / halfDiagonal);

                    if ((curSize <= minScale && scale < 1f)
                            || (curSize >= maxScale && scale > 1f)) {
                        // At a limit, handle mode ends once the finger is more than 20 pixels
                        // outside drawRect.
                        if (!isTouchNearRect(event)) {
                            isScalingHandle = false;
                        }

                        scale = 1f;
                    } else {
                        lastDistance = distance;
                    }

                    tryScale(scale, center.x, center.y);
                    invalidate();
                } else if (isDragging) {
                    translateImage(event.getX(0), event.getY(0));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // ACTION_POINTER_UP has no case, so a pinch lasts until the last finger lifts. With
            // one pointer left, pointerSpan returns 0 and the scale stays 1.
            case MotionEvent.ACTION_UP:
                isScalingHandle = false;
                isDragging = false;
                isPinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch needs the fingers more than 20 pixels apart. The pivot comes from the
                // first pointer, as on a handle press, and any drag or handle mode is cancelled.
                if (pointerSpan(event) > minPinchSpan) {
                    initialSpan = pointerSpan(event);
                    isPinching = true;
                    if (location == Location.LEFT_BOTTOM) {
                        updateCenterAtTouchEdge(event);
                    } else {
                        updateCenterAtTouch(event);
                    }
                } else {
                    isPinching = false;
                }

                isDragging = false;
                isScalingHandle = false;
                break;
        }

        // Fires for every handled event, including moves that changed nothing and ACTION_UP.
        if (handled && null != operationListener) {
            operationListener.onOperated(this);
        }

        return handled;
    }
}
