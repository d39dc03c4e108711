/*
 * Stacks three children of the same size: an ImageView with the unedited bitmap, an
 * XImageGLSurfaceView that renders the bitmap through a FilterEditor, and a BodyMangerLayout
 * overlay of selection handles. setImageBitmap resizes all three to the bitmap's aspect ratio, so
 * overlay coordinates line up with rendered pixels. The fit reads this layout's current size, so
 * it should run after onLayoutReady has fired. Selection rects and slider progress for each body
 * type reach the FilterEditor through setBodyRects and setBodyProgress. setComparedEnable swaps
 * the unedited image with the rendered result, and captureBitmap reads the current GL frame back
 * into a bitmap.
 */
package com.qihoo.mm.camera.ui.body.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrovo.xcamera.xfilter.XImageGLSurfaceView;
import com.qihoo.mm.camera.filterdata.params.FilterEditor;

import java.util.List;

/**
 * Children are added in a fixed order: unedited image, GL surface, then overlay. The overlay is
 * last, so FrameLayout offers touches to it first.
 */
public class BodyFitLayout extends FrameLayout {

    private ImageView originalImageView;
    private XImageGLSurfaceView glSurfaceView;
    private BodyMangerLayout bodyManagerLayout;
    private FilterEditor filterController;
    /**
     * Cached once by the first global layout and refreshed each time setImageViewParams runs.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Last bitmap handed to setImageBitmap.
     */
    private Bitmap bitmap;
    private LayoutListener listener;

    public BodyFitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BodyFitLayout(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The suppression covers removeGlobalOnLayoutListener, the deprecated name of the removal call
     * used below.
     */
    @SuppressWarnings("deprecation")
    private void initView(Context context) {
        // The listener removes itself after its first pass, so onLayoutReady fires only once and
        // later size changes do not call it again.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewWidth = getWidth();
                viewHeight = getHeight();
                if (listener != null) {
                    listener.onLayoutReady();
                }
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        originalImageView = new ImageView(getContext());
        // addView turns these plain ViewGroup params into FrameLayout.LayoutParams, which is why
        // setImageViewParams can cast them.
        originalImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // Hidden until setComparedEnable(false) asks for the unedited view.
        originalImageView.setVisibility(View.INVISIBLE);
        addView(originalImageView);

        glSurfaceView = new XImageGLSurfaceView(getContext());
        glSurfaceView.initRenderer();
        glSurfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // Every later body edit goes through this editor, which drives the surface view it wraps.
        filterController = new FilterEditor(glSurfaceView);
        addView(glSurfaceView);
        bodyManagerLayout = new BodyMangerLayout(getContext());
        bodyManagerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        addView(bodyManagerLayout);
    }

    /**
     * Forwards the host's lifecycle to the GL surface; pause below is its counterpart.
     */
    public void resume() {
        glSurfaceView.onResume();
    }

    public void pause() {
        glSurfaceView.onPause();
    }

    /**
     * Empties the unedited preview and releases the editor; the bitmap field keeps its last value.
     */
    public void clearImage() {
        originalImageView.setImageBitmap(null);
        if (filterController != null) {
            filterController.release();
        }
    }

    public void setOnBodyListener(LayoutListener listener) {
        this.listener = listener;
    }

    /**
     * true shows the rendered surface and the overlay; false hides both and shows only the
     * unedited image.
     */
    public void setComparedEnable(boolean compare) {
        if (compare) {
            bodyManagerLayout.setVisibility(View.VISIBLE);
            originalImageView.setVisibility(View.INVISIBLE);
            glSurfaceView.setVisibility(View.VISIBLE);
        } else {
            bodyManagerLayout.setVisibility(View.INVISIBLE);
            originalImageView.setVisibility(View.VISIBLE);
            glSurfaceView.setVisibility(View.INVISIBLE);
        }
    }

    public ImageView getOriginalImageView() {
        return originalImageView;
    }

    /**
     * bmp must be non-null, because setImageViewParams reads its size. The overlay's getWidth and
     * getHeight still give the previous layout's size here, since changed LayoutParams take effect
     * only on the next layout pass.
     */
    public void setImageBitmap(Bitmap bmp) {
        bitmap = bmp;
        if (glSurfaceView != null && originalImageView != null) {
            setImageViewParams(bmp);
            glSurfaceView.setBitmap(bmp);
            originalImageView.setImageBitmap(bitmap);
            bodyManagerLayout.setSize(bodyManagerLayout.getWidth(), bodyManagerLayout.getHeight());
        }

    }

    /**
     * Gives all three children identical params. Example with a 1080x1920 view (ratio 1.778): a
     * 4000x3000 bitmap (ratio 0.75) becomes 1080x810, centered; a 3000x4000 bitmap (ratio 1.333)
     * becomes 1080x1440, pinned to the top; a 1000x3000 bitmap (ratio 3) becomes 640x1920,
     * centered horizontally.
     */
    private void setImageViewParams(Bitmap bmp) {
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        viewWidth = getWidth();
        viewHeight = getHeight();
        float bmpRatio = (float) bmpHeight / bmpWidth;
        float viewRatio = (float) viewHeight / viewWidth;
        // Landscape or square bitmaps fill the width and are centered vertically.
        if (bmpWidth >= bmpHeight) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) originalImageView.getLayoutParams();
            int newHeight = (int) (viewWidth * bmpRatio);
            params.width = viewWidth;
            params.height = newHeight;
            params.gravity = Gravity.CENTER;

            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
            params2.width = viewWidth;
            params2.height = newHeight;
            params2.gravity = Gravity.CENTER;

            FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) bodyManagerLayout.getLayoutParams();
            params3.width = viewWidth;
            params3.height = newHeight;
            params3.gravity = Gravity.CENTER;

        } else if (bmpRatio <= viewRatio) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) originalImageView.getLayoutParams();
            int newHeight = (int) (viewWidth * bmpRatio);
            params.width = viewWidth;
            params.height = newHeight;
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
            params2.width = viewWidth;
            params2.height = newHeight;
            params2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

            FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) bodyManagerLayout.getLayoutParams();
            params3.width = viewWidth;
            params3.height = newHeight;
            params3.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) originalImageView.getLayoutParams();
            int newWidth = (int) (viewHeight / bmpRatio);
            params.width = newWidth;
            params.height = viewHeight;
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
            params2.width = newWidth;
            params2.height = viewHeight;
            params2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

            FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) bodyManagerLayout.getLayoutParams();
            params3.width = newWidth;
            params3.height = viewHeight;
            params3.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        }
    }

    /**
     * Face, Waist and Hip read rectList index 0, and Breast reads indices 0 and 1. A shorter list
     * makes get throw IndexOutOfBoundsException.
     */
    public void setBodyRects(BodyMangerLayout.BodyType bodyType, List<Rect> rectList) {
        if (bodyType == BodyMangerLayout.BodyType.Face) {
            Rect rect = rectList.get(0);
            filterController.setRadialRect(rect);
        } else if (bodyType == BodyMangerLayout.BodyType.Waist) {
            Rect rect = rectList.get(0);
            filterController.setSplitRectAlt(rect);
        } else if (bodyType == BodyMangerLayout.BodyType.Hip) {
            Rect rect = rectList.get(0);
            filterController.setSplitRect(rect);
        } else if (bodyType == BodyMangerLayout.BodyType.Breast) {
            Rect rect = rectList.get(0);
            Rect rect1 = rectList.get(1);
            filterController.setDualRects(rect, rect1);
        }
    }

    /**
     * For Face and Breast, (progress + 1) / 2 maps -1..1 onto 0..1, so -1 gives 0, 0 gives 0.5 and
     * 1 gives 1. Waist and Hip receive progress unchanged.
     */
    public void setBodyProgress(BodyMangerLayout.BodyType bodyType, float progress) {
        if (bodyType == BodyMangerLayout.BodyType.Face) {
            filterController.setRadialRadius((progress + 1) / 2.0F);
        } else if (bodyType == BodyMangerLayout.BodyType.Waist) {
            filterController.setSplitRadiusAlt(progress);
        } else if (bodyType == BodyMangerLayout.BodyType.Hip) {
            filterController.setSplitRadius(progress);
        } else if (bodyType == BodyMangerLayout.BodyType.Breast) {
            filterController.setDualRadius((progress + 1) / 2.0F);
        }

    }

    public BodyMangerLayout getBodyMangerLayout() {
        return bodyManagerLayout;
    }

    /**
     * createBitmap rejects a zero width or height and sits outside the try, so call this only
     * after layout. If the frame capture fails or memory runs out, null is returned.
     */
    public Bitmap captureBitmap() {
        int width = glSurfaceView.getWidth();
        int height = glSurfaceView.getHeight();
        Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        // Turns on anti-aliasing and bitmap filtering for every draw on this canvas, so scaling
        // the frame into the snapshot is smoothed.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        RectF canvasRectF = new RectF(0, 0, width, height);
        try {
            Bitmap glBitmap = glSurfaceView.captureCurrentFrame();
            // A null source rect takes the whole captured frame and scales it to fill the
            // snapshot.
            canvas.drawBitmap(glBitmap, null, canvasRectF, null);
            if (glBitmap != null) {
                glBitmap.recycle();
            }
        } catch (Exception | OutOfMemoryError e) {
            // Frees the snapshot's pixels before signalling failure with null.
            snapshot.recycle();
            return null;
        }

        return snapshot;
    }

    /**
     * Called once, after the first global layout has stored this view's size.
     */
    public interface LayoutListener {
        void onLayoutReady();
    }
}
