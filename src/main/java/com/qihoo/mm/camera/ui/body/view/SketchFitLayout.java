/*
 * Stacks three full-size children: an ImageView for the original picture, a StretchImageView for
 * the stretched result and a StretchRectView overlay. setSketchImage fits the picture inside the
 * margin, records its extent along the stretch axis in sketchTop and sketchBottom, passes the
 * bounds to the overlay through syncRectView and reapplies the current scale. applyScale resizes
 * the stretched view to the new aspect and gives it the overlay's rectangles from before and after
 * scaling. composeBitmap redraws the picture at full resolution from those rectangles. Sizes come
 * from getWidth and getHeight, so calls should wait until onLayoutReady has fired.
 */
package com.qihoo.mm.camera.ui.body.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.List;

public class SketchFitLayout extends FrameLayout{
    private StretchImageView stretchImage;
    /**
     * Start and end, in layout pixels, of the picture along the stretch axis: vertical for Height,
     * horizontal for Width.
     */
    private int sketchTop, sketchBottom;

    private int viewWidth, viewHeight;
    private int contentWidth, contentHeight;
    /**
     * Field initialisers run after the FrameLayout constructor, so getContext() already answers here.
     */
    private int  margin = ScreenUtil.dpToPx(getContext(), 16f);

    /**
     * Last scale passed to applyScale; setSketchImage reapplies it and composeBitmap uses it.
     */
    private float scale = 1;

    private SketchType sketchType = SketchType.Height;
    private StretchRectView stretchRectView;
    private OnBodyListener bodyListener;


    private ImageView sketchImage;//显示原图的ImageView

    public SketchFitLayout(Context context) {
        super(context);
        initViews(context);
    }

    public SketchFitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Sets the axis here and in both children, which read it for their own rectangle maths.
     */
    public void setSketch(SketchType sketchType){
        this.sketchType = sketchType;
        if (null != stretchRectView) {
            stretchRectView.setSketch(sketchType);
        }

        if (null != stretchImage) {
            stretchImage.setSketch(sketchType);
        }
    }
    private void initViews(Context context) {
        ViewTreeObserver vto = getViewTreeObserver();
        // Fires once, on the first global layout, then removes itself, so onLayoutReady tells the
        // owner the sizes are known.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if(bodyListener != null){
                    bodyListener.onLayoutReady();
                }
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)(getContext().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay()
                .getMetrics(dm);
        sketchImage = new ImageView(getContext());
        sketchImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sketchImage.setVisibility(View.INVISIBLE);
        // Children are added in drawing order, so the overlay, added last, paints over both
        // images.
        addView(sketchImage);


        stretchImage = new StretchImageView(getContext());
        stretchImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(stretchImage);


        stretchRectView = new StretchRectView(getContext());
        stretchRectView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(stretchRectView);
    }

    private Bitmap sketchBitmap;
    public Bitmap getImgBitmap() {
        return sketchBitmap;
    }

    public void clearImage(){
        sketchImage.setImageBitmap(null);
        stretchImage.clearBitmap();
        sketchBitmap = null;
    }

    public void setOnBodyListener(OnBodyListener listener){
        bodyListener = listener;
    }

    public interface OnBodyListener {
        void onLayoutReady();
    }

    public void setComparedEnable(boolean enable) {
        // Enabled shows the stretched image and the overlay and hides the original; disabled shows
        // only the original for comparison.
        if(enable){
            stretchRectView.setVisibility(View.VISIBLE);
            sketchImage.setVisibility(View.INVISIBLE);
            stretchImage.setVisibility(View.VISIBLE);
        }else{
            stretchRectView.setVisibility(View.INVISIBLE);
            sketchImage.setVisibility(View.VISIBLE);
            stretchImage.setVisibility(View.INVISIBLE);
        }
    }

    public void setEdit(boolean isEdit) {
        if (stretchRectView != null) {
            stretchRectView.setInEdit(isEdit);
        }
    }

    /**
     * The bitmap and axis are stored even when the bitmap is null, but layout and drawing are
     * skipped then. Layout must come before syncRectView, which reads the new layout params and
     * extent, and applyScale runs last to restore the current scale.
     */
    public void setSketchImage(Bitmap bitmap, SketchType type) {
        sketchBitmap = bitmap;
        setSketch(type);
        if(stretchImage == null || sketchImage == null || this.sketchBitmap == null){
            return;
        }
        layoutForBitmap(bitmap);
        stretchImage.setBitmap(bitmap);
        sketchImage.setImageBitmap(this.sketchBitmap);

        syncRectView();

        applyScale(scale);
    }

    /**
     * Fits the bitmap inside the view less margin on each side, gives both image views the same
     * size and offsets, and centres it on the free axis. With a 1080x1632 view and margin 16 the
     * content is 1048x1600, ratio about 1.53; a 600x1200 bitmap (ratio 2) takes the last branch,
     * so it is 800 wide with a left offset of 140.
     */
    private void layoutForBitmap(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        viewWidth = getWidth();
        viewHeight = getHeight();

        contentWidth  = getWidth() - margin * 2;
        contentHeight = getHeight() - margin * 2;

        float bitmapRadio = bitmapHeight * 1.0f / bitmapWidth;
        float rectRadio = contentHeight * 1.0f / contentWidth;
        // Landscape or square bitmaps, and portrait ones no taller in ratio than the content area,
        // fill the content width; the rest fill the content height.
        if (bitmapWidth >= bitmapHeight) {
            LayoutParams lp1 = (LayoutParams) sketchImage.getLayoutParams();
            int height = (int)(contentWidth * bitmapRadio);
            lp1.width = contentWidth;
            lp1.height = height;
            lp1.leftMargin = margin;
            int tMargin = (viewHeight - height) / 2;
            lp1.topMargin = tMargin;

            LayoutParams lp2 = (LayoutParams) stretchImage.getLayoutParams();
            lp2.width = contentWidth;
            lp2.height = height;
            lp2.leftMargin = margin;
            lp2.topMargin = tMargin;
            // For Height the extent is the vertical span; for Width it is the horizontal span from
            // the left offset.
            if (sketchType == SketchType.Height) {
                sketchTop = tMargin;
                sketchBottom = sketchTop + lp1.height;
            } else {
                sketchTop = margin;
                sketchBottom = sketchTop + lp1.width;
            }
        } else if (bitmapRadio <= rectRadio) {
            LayoutParams lp1 = (LayoutParams) sketchImage.getLayoutParams();
            int height = (int)(contentWidth * bitmapRadio);
            lp1.width = contentWidth;
            lp1.height = height;
            int tMargin = (viewHeight - height) / 2;

            LayoutParams lp2 = (LayoutParams) stretchImage.getLayoutParams();
            lp2.width = contentWidth;
            lp2.height = height;

            lp1.leftMargin = margin;
            lp1.topMargin = tMargin;

            lp2.leftMargin = margin;
            lp2.topMargin = tMargin;
            if (sketchType == SketchType.Height) {
                sketchTop = tMargin;
                sketchBottom = sketchTop + lp1.height;
            } else {
                sketchTop = margin;
                sketchBottom = sketchTop + lp1.width;
            }
        } else {
            LayoutParams lp1 = (LayoutParams) sketchImage.getLayoutParams();
            int width = (int)(contentHeight / bitmapRadio);
            lp1.width = width;
            lp1.height = contentHeight;

            LayoutParams lp2 = (LayoutParams) stretchImage.getLayoutParams();
            lp2.width = width;
            lp2.height = contentHeight;
            int lMargin = (viewWidth - width) / 2;
            lp1.leftMargin = lMargin;
            lp1.topMargin = margin;

            lp2.leftMargin = lMargin;
            lp2.topMargin = margin;
            if (sketchType == SketchType.Height) {
                sketchTop = margin;
                sketchBottom = sketchTop + lp1.height;
            } else {
                sketchTop = lMargin;
                sketchBottom = sketchTop + lp1.width;
            }
        }
    }

    /**
     * resizeSketch runs first so stretchImage's layout params already hold the stretched size
     * passed to getRectsForRatio.
     */
    public void applyScale(float newScale){
        scale = newScale;
        resizeSketch(newScale);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stretchImage.getLayoutParams();
        int bodyImageWidth = layoutParams.width;
        int bodyImageHeight = layoutParams.height;
        StretchRectView.RectResult resultAfterScale = stretchRectView.getRectsForRatio(newScale, bodyImageWidth, bodyImageHeight);
        StretchRectView.RectResult resultBeforScale = stretchRectView.getRect();
        // stretchImage keeps its earlier selections when either result has no rectangles.
        if (resultBeforScale != null && resultBeforScale.rects != null
                && !resultBeforScale.rects.isEmpty() && resultAfterScale != null && resultAfterScale.rects != null
                && !resultAfterScale.rects.isEmpty()) {
            int maxBottom = 0, maxRight = 0;
            for (Rect rect : resultAfterScale.rects) {
                if (rect.bottom >= maxBottom) {
                    maxBottom = rect.bottom;
                }

                if (rect.right >= maxRight) {
                    maxRight = rect.right;
                }
            }

            stretchImage.setSelections(resultBeforScale, resultAfterScale);
        }

    }

    /**
     * Maps a signed offset to a scale moving 0.3 per 100 steps on each side of 1. For Height, -50
     * gives 0.85 and 50 gives 1.15; for Width the sign flips, so 50 gives 0.85. Zero gives 1.
     */
    public float scaleForOffset(int offset){
        float newScale = 1;
        if (this.sketchType == SketchType.Height) {
            if (offset < 0) {
                float h = 1f - 0.7f;
                newScale = 1f + h / 100f * offset;
            } else if (offset > 0) {
                float h = 1.3f - 1f;
                newScale = 1f + h / 100f * offset;
            }

        } else {
            if (offset < 0) {
                float h = 1f - 0.7f;
                newScale = 1f - h / 100f * offset;

            } else if (offset > 0) {
                float h = 1.3f - 1f;
                newScale = 1f - h / 100f * offset;
            }
        }

        return newScale;
    }

    /**
     * Recomputes the stretched view's size: only the share of the picture that getSketchRatio
     * reports is multiplied by the scale. With height 1000, ratio 0.4 and scale 1.2 the stretched
     * height is 480 + 600 = 1080. The fit rules match layoutForBitmap but use the stretched
     * aspect, and sketchImage keeps its unstretched size.
     */
    private void resizeSketch(float newScale) {
        if(this.sketchBitmap == null){
            return;
        }

        float ratioForSketch = stretchRectView.getSketchRatio();

        int sketchWidth = this.sketchBitmap.getWidth();
        int sketchHeight = this.sketchBitmap.getHeight();
        int stretchedWidth = sketchWidth;

        if (sketchType == SketchType.Height) {
            int part1 = (int) (ratioForSketch * sketchHeight * newScale);
            int part2 = (int) ((1 - ratioForSketch) * sketchHeight);
            sketchHeight = part1 + part2;
        } else {
            int part1 = (int) (ratioForSketch * sketchWidth * newScale);
            int part2 = (int) ((1 - ratioForSketch) * sketchWidth);
            stretchedWidth = part1 + part2;
        }

        viewWidth = getWidth();
        viewHeight = getHeight();

        contentWidth  = getWidth() - margin * 2;
        contentHeight = getHeight() - margin * 2;

        float bitmapRadio = sketchHeight * 1.0f / stretchedWidth;
        float rectRadio = contentHeight * 1.0f / contentWidth;

        FrameLayout.LayoutParams bodyImageLayoutParams = (FrameLayout.LayoutParams) stretchImage.getLayoutParams();
        // This test compares the unstretched width with the height, which is already stretched for
        // Height.
        if (sketchWidth >= sketchHeight) {
            int height = (int)(contentWidth * bitmapRadio);
            int tMargin = (viewHeight - height) / 2;
            bodyImageLayoutParams.width = contentWidth;
            bodyImageLayoutParams.height = height;
            bodyImageLayoutParams.leftMargin = margin;
            bodyImageLayoutParams.topMargin = tMargin;
        } else if (bitmapRadio <= rectRadio) {
            int height = (int)(contentWidth * bitmapRadio);
            int tMargin = (viewHeight - height) / 2;
            bodyImageLayoutParams.width = contentWidth;
            bodyImageLayoutParams.height = height;
            bodyImageLayoutParams.leftMargin = margin;
            bodyImageLayoutParams.topMargin = tMargin;
        } else {
            int width = (int)(contentHeight / bitmapRadio);
            int lMargin = (viewWidth - width) / 2;
            bodyImageLayoutParams.width = width;
            bodyImageLayoutParams.height = contentHeight;
            bodyImageLayoutParams.leftMargin = lMargin;
            bodyImageLayoutParams.topMargin = margin;
        }
        // Set back through setLayoutParams so the view is laid out again at the new size.
        stretchImage.setLayoutParams(bodyImageLayoutParams);


    }

    /**
     * Gives the overlay the whole layout size, the unstretched picture size from sketchImage and
     * the stretch extent; layoutForBitmap must have run first.
     */
    public void syncRectView() {
        int w1 = getWidth();
        int h1 = getHeight();
        if(stretchImage == null){
            return;
        }
        LayoutParams lp1 = (LayoutParams) sketchImage.getLayoutParams();
        int w = lp1.width;
        int h = lp1.height;
        if(stretchRectView != null) {
            stretchRectView.setSketchBounds(w1, h1, w, h, sketchTop, sketchBottom);
        }
    }

    /**
     * Builds the full-resolution result by copying each bitmap region from stretchImage into the
     * matching overlay rectangle at bitmap scale, pairs matched by index. Returns null when there
     * is no selection or when an exception or out-of-memory error occurs.
     */
    public Bitmap composeBitmap(){
        try {
            int bitmapWidth = sketchBitmap.getWidth();
            int bitmapHeight = sketchBitmap.getHeight();
            List<Rect> srcRects = stretchImage.getBitmapSrcRects();
            List<Rect> destRects = stretchRectView.getSegmentRects(scale, bitmapWidth, bitmapHeight);
            if (sketchBitmap != null && srcRects != null && !srcRects.isEmpty() && destRects != null && !destRects.isEmpty()) {
                int count = destRects.size();

                // Output size runs from the origin to the furthest right and bottom of the target
                // rectangles.
                Rect rect = computeBounds(destRects);
                int resultWidth = rect.width();
                int resultHeight = rect.height();
                Bitmap mergeBitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mergeBitmap);
                // Turns on bitmap filtering and anti-aliasing so scaled pieces are smoothed.
                PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
                canvas.setDrawFilter(drawFilter);
                for (int i = 0; i < count; i++) {
                    Rect src = srcRects.get(i);
                    Rect dest = destRects.get(i);

                    canvas.drawBitmap(sketchBitmap, src, dest, null);
                }

                return mergeBitmap;
            }
        } catch (Exception | OutOfMemoryError ignored) {

        }


        return null;
    }

    /**
     * Bounds start at the origin and reach the largest right and bottom; left and top are ignored,
     * and a null or empty list gives an empty rect.
     */
    private Rect computeBounds(List<Rect> rects) {
        Rect bounds = new Rect();
        int maxBottom = 0, maxRight = 0;
        if (rects != null && !rects.isEmpty()) {

            for (Rect rect : rects) {
                if (rect.bottom > maxBottom) {
                    maxBottom = rect.bottom;
                }

                if (rect.right > maxRight) {
                    maxRight = rect.right;
                }
            }
        }
        bounds.bottom = maxBottom;
        bounds.right = maxRight;
        return bounds;
    }


}
