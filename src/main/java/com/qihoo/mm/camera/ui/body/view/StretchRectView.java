/*
 * Draws two draggable guide lines over a centered sketch area and turns their positions into bands
 * for stretching an image along one axis. setSketch chooses the axis and has to be called before
 * setSketchBounds, because setSketchBounds uses it to place the lines. setSketchBounds stores the
 * view, sketch and range sizes, turns editing on and puts the lines at one and two thirds of the
 * sketch. Dragging a handle moves its line, clamped to [rangeStart, rangeEnd], and onDraw dims the
 * parts of the range outside the lines. getRect, getRectsForRatio and getSegmentRects all read the
 * same line rects to split the range into head, middle and tail rectangles, where the middle is
 * the band between the lines.
 */
package com.qihoo.mm.camera.ui.body.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;

import java.util.ArrayList;
import java.util.List;

public class StretchRectView extends View {

    /**
     * Controls both drawing and touch handling. setSketchBounds turns it on, so nothing appears or
     * moves until bounds are set.
     */
    private boolean inEdit = false;

    private Paint linePaint;
    /**
     * Each line is stored as a zero-thickness rect whose left/top and right/bottom are the two
     * endpoints passed to drawLine. Its bottom (Height) or right (other types) is read as the
     * line's position everywhere else.
     */
    private Rect line1Rect = new Rect();

    /**
     * The same image is drawn at both handles, and its width and height size the handle hit rects.
     */
    private Bitmap zoomBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Reset and rebuilt on every onDraw call to place and rotate the handle bitmap, so no Matrix
     * is created per frame.
     */
    private Matrix handle1Matrix = new Matrix();
    private Matrix handle2Matrix = new Matrix();
    private Rect handle1Rect = new Rect();

    private Rect line2Rect = new Rect();
    private Rect handle2Rect = new Rect();

    private Paint maskPaint;
    private Paint textPaint;
    private String hipText;
    private String ankleText;

    /**
     * Records which handle the current gesture is dragging; NULL means the touch began away from
     * both handles.
     */
    public enum Mode {
        LINE1,
        LINE2,
        NULL
    }

    private Mode mode = Mode.NULL;

    private int viewWidth;
    private int viewHeight;

    /**
     * Size of the sketch area, which the code treats as centered in the view: the offset across
     * the free axis is always (view size - sketch size) / 2.
     */
    private int sketchWidth;
    private int sketchHeight;

    /**
     * View coordinates along the moving axis that bound both lines. Every line and handle position
     * is clamped into [rangeStart, rangeEnd].
     */
    private int rangeStart;
    private int rangeEnd;

    /**
     * Holds the range split into ordered pieces (head, then middle, then tail where present).
     * selectedRect refers to whichever piece lies between the two lines.
     */
    public static class RectResult {
        List<Rect> rects;
        Rect selectedRect;
    }

    /**
     * With Height, the lines are horizontal and move along Y. Any other value gives vertical lines
     * that move along X.
     */
    private SketchType sketchType = SketchType.Height;

    public StretchRectView(Context context) {
        super(context);
        initView(context);
    }

    public StretchRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * This value is only read later. It must be set before setSketchBounds computes the starting
     * line positions; changing it afterwards leaves the lines placed for the old axis until they
     * are set again.
     */
    public void setSketch(SketchType type) {
        sketchType = type;
    }

    public void setSketchBounds(int vWidth, int vHeight, int sWidth, int sHeight, int start, int end) {
        inEdit = true;

        sketchHeight = sHeight;
        sketchWidth = sWidth;

        rangeEnd = end;
        rangeStart = start;

        viewHeight = vHeight;
        viewWidth = vWidth;

        int line1Pos;
        int line2Pos;

        if (sketchType == SketchType.Height) {
            // The lines start at one and two thirds of the centered sketch. For example,
            // viewHeight 1000 and sketchHeight 600 give offset 200 and lines at 400 and 600, each
            // then clamped into the range.
            int offset = (viewHeight - sketchHeight) / 2;
            line1Pos = offset + (sketchHeight / 3);
            line2Pos = offset + (sketchHeight * 2 / 3);
        } else {
            int offset = (viewWidth - sketchWidth) / 2;
            line1Pos = offset + (sketchWidth / 3);
            line2Pos = offset + (sketchWidth * 2 / 3);
        }

        // Each line and its handle are positioned from the same value so they stay together, just
        // as onTouchEvent moves them.
        setLinePosition(line1Rect, line1Pos);
        setHandlePosition(handle1Rect, line1Pos);

        setLinePosition(line2Rect, line2Pos);
        setHandlePosition(handle2Rect, line2Pos);

        invalidate();
    }

    private void initView(Context context) {
        // The image is loaded through loadBitmap so that non-bitmap drawables also work. The
        // factor 1.0f keeps the bitmap's own size for the handle hit rects.
        zoomBitmap = loadBitmap(getContext(), R.drawable.ic_cn_stickers_zoom);
        bitmapWidth = (int) (zoomBitmap.getWidth() * 1.0f);
        bitmapHeight = (int) (zoomBitmap.getHeight() * 1.0f);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#14D6BD"));
        linePaint.setStrokeWidth(10);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.parseColor("#66000000"));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#14D6BD"));
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.skecth_text_size));
        // The label strings are read once here and stored; onDraw measures and draws these stored
        // values.
        hipText = LocaleManager.getInstance().getString(R.string.body_edit_hip_text);
        ankleText = LocaleManager.getInstance().getString(R.string.body_edit_ankle_text);
    }

    private static Bitmap loadBitmap(Context context, int resId) {
        // A BitmapDrawable's own bitmap is reused as is; any other drawable type is rendered into
        // a new bitmap.
        Drawable d = ContextCompat.getDrawable(context, resId);
        return (d instanceof BitmapDrawable) ? ((BitmapDrawable) d).getBitmap()
                : drawableToBitmap(context, resId);
    }

    /**
     * Renders a drawable resource (e.g. a vector drawable) into a new bitmap
     * using {@link AppCompatDrawableManager}.
     */
    protected static Bitmap drawableToBitmap(Context context, int resId) {
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, resId);

        // Before Lollipop, the drawable is wrapped for DrawableCompat and mutated, so changes to
        // it do not alter the shared cached state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        // The bitmap takes the drawable's intrinsic size, and the drawable's bounds are set to
        // fill it exactly.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order: the lines, then the translucent masks, then the handles and labels on
        // top, so the handles are never dimmed.
        if (inEdit) {
            canvas.drawLine(line1Rect.left, line1Rect.top, line1Rect.right,
                    line1Rect.bottom, linePaint);
            canvas.drawLine(line2Rect.left, line2Rect.top, line2Rect.right,
                    line2Rect.bottom, linePaint);

            List<Rect> unSelectRectList = getUnSelectRect();
            if (unSelectRectList != null && !unSelectRectList.isEmpty()) {
                for (Rect rect : unSelectRectList) {
                    canvas.drawRect(rect, maskPaint);
                }
            }

            // The handle bitmap is moved to the handle rect's top-left corner and then rotated 45
            // degrees about the rect's center, so it turns in place rather than around the view
            // origin.
            if (sketchType == SketchType.Height) {
                handle1Matrix.reset();
                handle1Matrix.postTranslate(handle1Rect.left, handle1Rect.top);
                handle1Matrix.postRotate(45.0f, handle1Rect.centerX(),
                        handle1Rect.centerY());
                canvas.drawBitmap(zoomBitmap, handle1Matrix, linePaint);

                handle2Matrix.reset();
                handle2Matrix.postTranslate(handle2Rect.left, handle2Rect.top);
                handle2Matrix.postRotate(45.0f, handle2Rect.centerX(),
                        handle2Rect.centerY());
                canvas.drawBitmap(zoomBitmap, handle2Matrix, null);

                // Both values are Y coordinates: the upper and the lower of the two lines.
                int textLeft = Math.min(line1Rect.bottom, line2Rect.bottom);
                int textRight = Math.max(line1Rect.bottom, line2Rect.bottom);

                // Both labels are centered horizontally on handle1's center by subtracting half of
                // each measured text width.
                int startX = handle1Rect.centerX();
                int hipTextW = (int) textPaint.measureText(hipText);
                int ankleTextW = (int) textPaint.measureText(ankleText);

                int textSize = (int) textPaint.getTextSize();

                // The baselines sit 1.5 text sizes above the upper line and 2.5 below the lower
                // one. For example, text size 40 with lines at 400 and 600 puts them at 340 and
                // 700.
                canvas.drawText(hipText, startX - hipTextW / 2, textLeft - (int) (textSize * 1.5f), textPaint);
                canvas.drawText(ankleText, startX - ankleTextW / 2, textRight + (int) (textSize * 2.5f), textPaint);
            } else {
                // Other sketch types rotate the handles -45 degrees and draw no labels.
                handle1Matrix.reset();
                handle1Matrix.postTranslate(handle1Rect.left, handle1Rect.top);
                handle1Matrix.postRotate(-45.0f, handle1Rect.centerX(),
                        handle1Rect.centerY());
                canvas.drawBitmap(zoomBitmap, handle1Matrix, linePaint);

                handle2Matrix.reset();
                handle2Matrix.postTranslate(handle2Rect.left, handle2Rect.top);
                handle2Matrix.postRotate(-45.0f, handle2Rect.centerX(),
                        handle2Rect.centerY());
                canvas.drawBitmap(zoomBitmap, handle2Matrix, null);
            }
        }
    }

    /**
     * Builds the dimming rectangles for the parts of the range outside the two lines, in view
     * coordinates, and returns an empty list when the lines sit at both range ends.
     */
    public List<Rect> getUnSelectRect() {
        List<Rect> unSelectRectList = new ArrayList<>();

        if (sketchType == SketchType.Height) {
            int left = line1Rect.bottom;
            int right = line2Rect.bottom;

            int start = Math.min(left, right);
            int end = Math.max(left, right);

            // The 5-pixel gap, half of the 10-pixel stroke, keeps the masks from covering the
            // lines themselves.
            int mark = 5;

            // rangeStart + header equals rangeEnd, so the far mask reaches the end of the range.
            int header = rangeEnd - rangeStart;
            // The masks span the sketch width, starting from the same centering offset that
            // setLinePosition uses.
            int offset = (viewWidth - sketchWidth) / 2;

            // The cases test line1 and line2 individually, not the upper and lower line. With both
            // at the range ends nothing is masked. With line1 at 0, only the part past the far
            // line is masked. With line2 at rangeEnd and line1 past 0, only the part before the
            // near line is masked. Otherwise both sides are masked. For example, range 200..800
            // with lines at 400 and 600 gives masks 200..395 and 605..800.
            if (left == 0 && right == rangeEnd) {
                //ignore
            } else if (left == 0 && right < rangeEnd) {
                unSelectRectList.add(new Rect(offset, end + mark, sketchWidth + offset, rangeStart + header));
            } else if (right == rangeEnd && left > 0) {
                unSelectRectList.add(new Rect(offset, rangeStart, sketchWidth + offset, start - mark));
            } else {
                unSelectRectList.add(new Rect(offset, rangeStart, sketchWidth + offset, start - mark));
                unSelectRectList.add(new Rect(offset, end + mark, sketchWidth + offset, rangeStart + header));
            }
        } else {
            // The same cases apply on the X axis, with the masks spanning the sketch height.
            int left = line1Rect.right;
            int right = line2Rect.right;

            int start = Math.min(left, right);
            int end = Math.max(left, right);

            int mark = 5;

            int width = rangeEnd - rangeStart;
            int offset = (viewHeight - sketchHeight) / 2;

            if (left == 0 && right == rangeEnd) {
                //ignore
            } else if (left == 0 && right < rangeEnd) {
                unSelectRectList.add(new Rect(end + mark, offset, rangeStart + width, sketchHeight + offset));
            } else if (right == rangeEnd && left > 0) {
                unSelectRectList.add(new Rect(rangeStart, offset, start - mark, sketchHeight + offset));
            } else {
                unSelectRectList.add(new Rect(rangeStart, offset, start - mark, sketchHeight + offset));
                unSelectRectList.add(new Rect(end + mark, offset, rangeStart + width, sketchHeight + offset));
            }
        }

        return unSelectRectList;
    }

    /**
     * Positions are made relative to rangeStart, so the rects are in sketch space. For example,
     * range 200..800 with lines at 400 and 600 gives head 0..200, middle 200..400 and tail
     * 400..600, with the middle selected.
     */
    public RectResult getRect() {
        RectResult results = new RectResult();
        List<Rect> rectList = new ArrayList<>();

        if (sketchType == SketchType.Height) {
            //w:[0:sketchWidth] h:[0:sketchHeight]
            int left = line1Rect.bottom - rangeStart;
            int right = line2Rect.bottom - rangeStart;

            int start = Math.min(left, right);
            int end = Math.max(left, right);

            int rangeH = rangeEnd - rangeStart;

            // Line1 at the range start and line2 at its end: a single rect covering the whole
            // range, which is also the selection.
            if (left == 0 && right == rangeH) {
                Rect model = new Rect(0, 0, sketchWidth, end);
                rectList.add(model);
                results.rects = rectList;
                results.selectedRect = model;
            } else if (left == 0 && right < rangeH) {
                Rect head = new Rect(0, 0, sketchWidth, end);
                rectList.add(head);

                Rect tail = new Rect(0, end, sketchWidth, rangeH);
                rectList.add(tail);

                results.rects = rectList;
                results.selectedRect = head;
            } else if (right == rangeH && left > 0) {
                Rect head = new Rect(0, 0, sketchWidth, start);
                rectList.add(head);

                Rect middle = new Rect(0, start, sketchWidth, rangeH);
                rectList.add(middle);

                results.rects = rectList;
                results.selectedRect = middle;
            } else {
                Rect head = new Rect(0, 0, sketchWidth, start);
                rectList.add(head);

                Rect middle = new Rect(0, start, sketchWidth, end);
                rectList.add(middle);

                Rect tail = new Rect(0, end, sketchWidth, rangeH);
                rectList.add(tail);

                results.rects = rectList;
                results.selectedRect = middle;
            }

        } else {
            //w:[0:sketchWidth] h:[0:sketchHeight]
            int left = line1Rect.right - rangeStart;
            int right = line2Rect.right - rangeStart;

            int start = Math.min(left, right);
            int end = Math.max(left, right);

            int rangeW = rangeEnd - rangeStart;

            if (left == 0 && right == rangeW) {
                Rect model = new Rect(0, 0, end, sketchHeight);
                rectList.add(model);
                results.rects = rectList;
                results.selectedRect = model;
            } else if (left == 0 && right < rangeW) {
                Rect head = new Rect(0, 0, end, sketchHeight);
                rectList.add(head);

                Rect tail = new Rect(end, 0, rangeW, sketchHeight);
                rectList.add(tail);

                results.rects = rectList;
                results.selectedRect = head;
            } else if (right == rangeW && left > 0) {
                Rect head = new Rect(0, 0, start, sketchHeight);
                rectList.add(head);

                Rect middle = new Rect(start, 0, rangeW, sketchHeight);
                rectList.add(middle);

                results.rects = rectList;
                results.selectedRect = middle;
            } else {
                Rect head = new Rect(0, 0, start, sketchHeight);
                rectList.add(head);

                Rect middle = new Rect(start, 0, end, sketchHeight);
                rectList.add(middle);

                Rect tail = new Rect(end, 0, rangeW, sketchHeight);
                rectList.add(tail);

                results.rects = rectList;
                results.selectedRect = middle;
            }
        }

        return results;
    }

    public float getSketchRatio() {
        float ratio;

        if (sketchType == SketchType.Height) {
            int left = line1Rect.bottom - rangeStart;
            int right = line2Rect.bottom - rangeStart;

            float rangeH = Math.abs(rangeEnd - rangeStart);

            ratio = Math.abs(left - right) / rangeH;
        } else {
            int left = line1Rect.right - rangeStart;
            int right = line2Rect.right - rangeStart;

            float rangeW = Math.abs(rangeEnd - rangeStart);

            ratio = Math.abs(left - right) / rangeW;
        }

        return ratio;
    }

    /**
     * Maps the head/middle/tail split onto a width by height output after the band between the
     * lines is scaled by ratio. The other pieces keep their original lengths, and the output is
     * divided in proportion to the resulting lengths.
     */
    public RectResult getRectsForRatio(float ratio, int width, int height) {
        RectResult results = new RectResult();
        List<Rect> rectList = new ArrayList<>();

        if (sketchType == SketchType.Height) {
            int left = line1Rect.bottom - rangeStart;
            int right = line2Rect.bottom - rangeStart;

            int h = Math.abs(rangeEnd - rangeStart);
            // Band length after scaling; for example, 100 pixels at ratio 2 gives 200.
            int middleHeight = (int) (Math.abs(right - left) * ratio);
            int start = Math.min(left, right);
            int end = Math.max(left, right);

            if (left == 0 && right == rangeEnd) {
                Rect model = new Rect(0, 0, width, height);
                rectList.add(model);
                results.rects = rectList;
                results.selectedRect = model;
            } else if (left == 0 && right < rangeEnd) {
                // The head is the scaled band and the tail keeps length h - end; the output height
                // is split in proportion to the two.
                int headHeight = (int) ((float) middleHeight / (h - end + middleHeight) * height);
                Rect head = new Rect(0, 0, width, headHeight);
                rectList.add(head);

                Rect tail = new Rect(0, headHeight, width, height);
                rectList.add(tail);

                results.rects = rectList;
                results.selectedRect = head;
            } else if (right == rangeEnd && left > 0) {
                // The head keeps length start and the scaled band follows it, filling the rest of
                // the output.
                int headHeight = (int) ((float) start / (middleHeight + start) * height);
                Rect head = new Rect(0, 0, width, headHeight);
                rectList.add(head);

                Rect middle = new Rect(0, headHeight, width, height);
                rectList.add(middle);

                results.rects = rectList;
                results.selectedRect = middle;
            } else {
                // For example, start 100, end 200, h 400 and ratio 2 give middle 200 and total
                // 500. With height 1000 the result is head 0..200, middle 200..600 and tail
                // 600..1000.
                int total = (start + middleHeight + (h - end));
                float headIndex = (float) start / total;
                int headHeight = (int) (height * headIndex);
                // The middle's end comes from the cumulative fraction. The three rects share edges
                // and together cover 0..height.
                int middleHeightPixel = (int) (height * ((float) middleHeight / total + headIndex));

                Rect head = new Rect(0, 0, width, headHeight);
                rectList.add(head);

                Rect middle = new Rect(0, headHeight, width, middleHeightPixel);
                rectList.add(middle);

                Rect tail = new Rect(0, middleHeightPixel, width, height);
                rectList.add(tail);

                results.rects = rectList;
                results.selectedRect = middle;
            }

        } else {
            // The same proportional split along X across the given width.
            int left = line1Rect.right - rangeStart;
            int right = line2Rect.right - rangeStart;

            int w = Math.abs(rangeEnd - rangeStart);
            int middleWidth = (int) (Math.abs(right - left) * ratio);
            int start = Math.min(left, right);
            int end = Math.max(left, right);

            if (left == 0 && right == rangeEnd) {
                Rect model = new Rect(0, 0, width, height);
                rectList.add(model);
                results.rects = rectList;
                results.selectedRect = model;
            } else if (left == 0 && right < rangeEnd) {
                int headWidth = (int) ((float) middleWidth / (w - end + middleWidth) * width);
                Rect head = new Rect(0, 0, headWidth, height);
                rectList.add(head);

                Rect tail = new Rect(headWidth, 0, width, height);
                rectList.add(tail);

                results.rects = rectList;
                results.selectedRect = head;
            } else if (right == rangeEnd && left > 0) {
                int headWidth = (int) ((float) start / (middleWidth + start) * width);
                Rect head = new Rect(0, 0, headWidth, height);
                rectList.add(head);

                Rect middle = new Rect(headWidth, 0, width, height);
                rectList.add(middle);

                results.rects = rectList;
                results.selectedRect = middle;
            } else {
                int total = (start + middleWidth + (w - end));
                float headIndex = (float) start / total;
                int headWidth = (int) (width * headIndex);
                int middleWidthPixel = (int) (width * ((float) middleWidth / total + headIndex));

                Rect head = new Rect(0, 0, headWidth, height);
                rectList.add(head);

                Rect middle = new Rect(headWidth, 0, middleWidthPixel, height);
                rectList.add(middle);

                Rect tail = new Rect(middleWidthPixel, 0, width, height);
                rectList.add(tail);

                results.rects = rectList;
                results.selectedRect = middle;
            }
        }

        return results;
    }

    /**
     * Works like getRectsForRatio, but the output length along the axis is the stretched total,
     * not the given size. The band's share is multiplied by scaleRatio and the rest keeps its
     * length, while the other dimension is passed through unchanged.
     */
    public List<Rect> getSegmentRects(float scaleRatio, int width, int height) {
        List<Rect> rectList = new ArrayList<>();

        float sketchRatio = getSketchRatio();

        if (sketchType == SketchType.Height) {
            // Despite its name, w is a height here. For example, sketchRatio 0.25, height 1000 and
            // scaleRatio 2 give 500 + 750 = 1250, with each term truncated separately.
            int w = (int) (sketchRatio * height * scaleRatio) + (int) ((1 - sketchRatio) * height);
            int left = line1Rect.bottom - rangeStart;
            int right = line2Rect.bottom - rangeStart;

            int h = Math.abs(rangeEnd - rangeStart);
            int middleHeight = (int) (Math.abs(right - left) * scaleRatio);
            int start = Math.min(left, right);
            int end = Math.max(left, right);

            // Every piece spans the full width and only its extent along Y depends on the lines;
            // the first case returns one rect of the stretched length.
            if (left == 0 && right == rangeEnd) {
                rectList.add(new Rect(0, 0, width, w));
            } else if (left == 0 && right < rangeEnd) {
                int headHeight = (int) ((float) middleHeight / (h - end + middleHeight) * w);
                rectList.add(new Rect(0, 0, width, headHeight));
                rectList.add(new Rect(0, headHeight, width, w));
            } else if (right == rangeEnd && left > 0) {
                int headHeight = (int) ((float) start / (middleHeight + start) * w);
                rectList.add(new Rect(0, 0, width, headHeight));
                rectList.add(new Rect(0, headHeight, width, w));
            } else {
                int total = (start + middleHeight + (h - end));
                float headIndex = (float) start / total;
                int headHeight = (int) (w * headIndex);
                int middleHeightPixel = (int) (w * ((float) middleHeight / total + headIndex));

                rectList.add(new Rect(0, 0, width, headHeight));
                rectList.add(new Rect(0, headHeight, width, middleHeightPixel));
                rectList.add(new Rect(0, middleHeightPixel, width, w));
            }

        } else {
            // The same on X: the stretched total replaces width, while each rect spans the full
            // height.
            int w = (int) (sketchRatio * width * scaleRatio) + (int) ((1 - sketchRatio) * width);
            int left = line1Rect.right - rangeStart;
            int right = line2Rect.right - rangeStart;

            int hWidth = Math.abs(rangeEnd - rangeStart);
            int middleWidth = (int) (Math.abs(right - left) * scaleRatio);
            int start = Math.min(left, right);
            int end = Math.max(left, right);

            if (left == 0 && right == rangeEnd) {
                rectList.add(new Rect(0, 0, w, height));
            } else if (left == 0 && right < rangeEnd) {
                int headWidth = (int) ((float) middleWidth / (hWidth - end + middleWidth) * w);
                rectList.add(new Rect(0, 0, headWidth, height));
                rectList.add(new Rect(headWidth, 0, w, height));
            } else if (right == rangeEnd && left > 0) {
                int headWidth = (int) ((float) start / (middleWidth + start) * w);
                rectList.add(new Rect(0, 0, headWidth, height));
                rectList.add(new Rect(headWidth, 0, w, height));
            } else {
                int total = (start + middleWidth + (hWidth - end));
                float headIndex = (float) start / total;
                int headWidth = (int) (w * headIndex);
                int middleWidthPixel = (int) (w * ((float) middleWidth / total + headIndex));

                rectList.add(new Rect(0, 0, headWidth, height));
                rectList.add(new Rect(headWidth, 0, middleWidthPixel, height));
                rectList.add(new Rect(middleWidthPixel, 0, w, height));
            }
        }

        return rectList;
    }

    /**
     * Hit test that allows 20 pixels of slop on every side of the rect, using only the first
     * pointer.
     */
    protected boolean isTouchingRect(MotionEvent event, Rect rect) {
        int left = rect.left - 20;
        int top = rect.top - 20;
        int right = rect.right + 20;
        int bottom = rect.bottom + 20;
        return event.getX(0) >= left && event.getX(0) <= right
                && event.getY(0) >= top && event.getY(0) <= bottom;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);

        if (inEdit) {
            // Computed for every event but used only by ACTION_MOVE; setLinePosition and
            // setHandlePosition clamp it.
            int position = getTouchPosition(event);

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Handle1 is checked first, so where the two slop areas overlap, the first
                    // line is grabbed.
                    if (isTouchingRect(event, handle1Rect)) {
                        mode = Mode.LINE1;
                    } else if (isTouchingRect(event, handle2Rect)) {
                        mode = Mode.LINE2;
                    } else {
                        mode = Mode.NULL;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (mode == Mode.LINE1) {
                        setLinePosition(line1Rect, position);
                        setHandlePosition(handle1Rect, position);
                    } else if (mode == Mode.LINE2) {
                        setLinePosition(line2Rect, position);
                        setHandlePosition(handle2Rect, position);
                    }
                    // Redraws on every move event, even when no handle is held.
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Clearing the mode stops later moves from dragging a line until a new
                    // ACTION_DOWN lands on a handle.
                    mode = Mode.NULL;
                    break;
                }
            }

        }

        return true;
    }

    /**
     * Reads Y for Height and X otherwise, from the first pointer, truncated to int.
     */
    private int getTouchPosition(MotionEvent event) {
        int position;

        if (sketchType == SketchType.Height) {
            position = (int) event.getY(0);
        } else {
            position = (int) event.getX(0);
        }

        return position;
    }

    /**
     * Clamps first, so a drag beyond the range pins the line at rangeStart or rangeEnd. The line
     * then spans the centered sketch; for example, viewWidth 1080 and sketchWidth 900 give offset
     * 90 and a line from x=90 to x=990.
     */
    private void setLinePosition(Rect rect, int position) {
        if (position < rangeStart) {
            position = rangeStart;
        } else if (position > rangeEnd) {
            position = rangeEnd;
        }

        if (sketchType == SketchType.Height) {
            int offset = (viewWidth - sketchWidth) / 2;
            rect.left = offset;
            rect.top = position;

            rect.right = viewWidth - offset;
            rect.bottom = position;
        } else {
            int offset = (viewHeight - sketchHeight) / 2;
            rect.left = position;
            rect.top = offset;

            rect.right = position;
            rect.bottom = viewHeight - offset;
        }
    }

    /**
     * Uses the same clamp as setLinePosition, so the handle stays on its line. The rect is
     * centered on the position along the moving axis and on the view's center across it, sized
     * from the bitmap dimensions.
     */
    private void setHandlePosition(Rect rect, int position) {
        if (position < rangeStart) {
            position = rangeStart;
        } else if (position > rangeEnd) {
            position = rangeEnd;
        }

        if (sketchType == SketchType.Height) {
            rect.left = viewWidth / 2 - bitmapWidth / 2;
            rect.right = viewWidth / 2 + bitmapWidth / 2;
            rect.top = position - bitmapHeight / 2;
            rect.bottom = position + bitmapHeight / 2;
        } else {
            rect.left = position - bitmapWidth / 2;
            rect.right = position + bitmapHeight / 2;
            rect.top = viewHeight / 2 - bitmapHeight / 2;
            rect.bottom = viewHeight / 2 + bitmapHeight / 2;
        }
    }

    /**
     * Turning editing off hides the lines, masks and handles and stops touch handling but keeps
     * the stored positions. invalidate redraws at once.
     */
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }
}
