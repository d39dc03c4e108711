/*
 * Shows a bitmap fitted to this layout's width or height in two stacked, full-size image views,
 * one holding the original and one holding a compared version, and renders the current bitmap with
 * an optional watermark. A one-shot global layout listener records the measured size and signals
 * onLayoutReady. layoutImages reads getWidth and getHeight, so the setters should be called after
 * that signal. setImageBitmap sizes and fills both views, while setCompareBitmap sizes and fills
 * only the compared one, and setComparedEnable chooses which of the two is visible. Both setters
 * overwrite srcBitmap, which composeBitmap then draws at full resolution.
 */
package com.qihoo.mm.camera.ui.body.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.mm.camera.utils.BitmapUtil;
import com.qihoo360.mobilesafe.share.SharedPrefs;

/**
 * simple responsive layout
 */

public class BodySelectFitLayout extends FrameLayout {
    /**
     * Shows the original bitmap. It starts invisible and is resized and refilled only by
     * setImageBitmap.
     */
    private ImageView baseImageView;
    /**
     * Added after baseImageView, so it draws on top of it; it receives every bitmap passed to
     * either setter.
     */
    private ImageView comparedImageView;
    private OnBodyListener bodyListener;

    private int layoutWidth;
    private int layoutHeight;
    /**
     * Last bitmap passed to setImageBitmap or setCompareBitmap; composeBitmap renders it and
     * clearImages drops the reference.
     */
    private Bitmap srcBitmap;

    public interface OnBodyListener {
        void onLayoutReady();
    }

    public BodySelectFitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BodySelectFitLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        // The listener removes itself after the first global layout, so onLayoutReady is delivered
        // once per instance, and only if a listener was set by then.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutWidth = getWidth();
                layoutHeight = getHeight();
                if (null != bodyListener) {
                    bodyListener.onLayoutReady();
                }

                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        baseImageView = new ImageView(context);
        // Plain ViewGroup params; FrameLayout.addView converts them to FrameLayout.LayoutParams,
        // which is what lets layoutImages cast them and set gravity.
        ViewGroup.LayoutParams baseParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        baseImageView.setLayoutParams(baseParams);

        baseImageView.setVisibility(View.INVISIBLE);
        addView(baseImageView);

        comparedImageView = new ImageView(context);
        ViewGroup.LayoutParams comparedParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        comparedImageView.setLayoutParams(comparedParams);

        addView(comparedImageView);
    }

    public void clearImages(){
        baseImageView.setImageBitmap(null);
        comparedImageView.setImageBitmap(null);
        if(null != srcBitmap){
            srcBitmap = null;
        }
    }
    
    public void setOnBodyListener(OnBodyListener onBodyFitListener) {
        bodyListener = onBodyFitListener;
    }

    /**
     * true shows only the compared view and false only the original; INVISIBLE keeps the hidden
     * view's size, so switching does not change the layout.
     */
    public void setComparedEnable(boolean isCompared) {
        if (isCompared) {
            baseImageView.setVisibility(View.INVISIBLE);
            comparedImageView.setVisibility(View.VISIBLE);
        } else {
            baseImageView.setVisibility(View.VISIBLE);
            comparedImageView.setVisibility(View.INVISIBLE);
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        srcBitmap = bitmap;
        if(null != comparedImageView && null != baseImageView) {
            layoutImages(bitmap, true);
            comparedImageView.setImageBitmap(bitmap);
            baseImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Calls layoutImages with showOriginal false, so the original view keeps its earlier size and
     * content.
     */
    public void setCompareBitmap(Bitmap bitmap){
        srcBitmap = bitmap;
        if(null != comparedImageView && null != baseImageView){
            layoutImages(bitmap, false);
            comparedImageView.setImageBitmap(bitmap);
        }
    }

    public Bitmap getSrcBitmap(){
        return srcBitmap;
    }

    /**
     * Sizes the image views to the bitmap's aspect ratio within the current layout size. Landscape
     * or square bitmaps fill the width and are centred. Portrait bitmaps fill the width when their
     * height/width ratio does not exceed the layout's, otherwise they fill the height; either way
     * they are pinned to the top. The base view is changed only when showOriginal is true.
     */
    private void layoutImages(Bitmap bitmap, boolean showOriginal) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        layoutWidth = getWidth();
        layoutHeight = getHeight();

        float scale = (float) height / width;
        float viewScale = (float) layoutHeight / layoutWidth;
        FrameLayout.LayoutParams baseImageLP = (FrameLayout.LayoutParams) baseImageView.getLayoutParams();
        FrameLayout.LayoutParams imageViewLP = (FrameLayout.LayoutParams) comparedImageView.getLayoutParams();

        // e.g. a 1000x500 bitmap in a 1080x1920 layout has scale 0.5, so the view becomes
        // 1080x540, centred.
        if (width >= height) {
            int realWidth = layoutWidth;
            int realHeight = (int) (realWidth * scale);
            if (showOriginal) {
                baseImageLP.width = realWidth;
                baseImageLP.height = realHeight;
                baseImageLP.gravity = Gravity.CENTER;
            }

            imageViewLP.width = realWidth;
            imageViewLP.height = realHeight;
            imageViewLP.gravity = Gravity.CENTER;
        } else {
            // e.g. a 600x1200 bitmap in 1080x1920 has scale 2.0, which exceeds viewScale of about
            // 1.78, so the else branch gives height 1920 and width 1920 / 2 = 960.
            if (scale <= viewScale) {
                int realWidth = layoutWidth;
                int realHeight = (int) (realWidth * scale);
                if (showOriginal) {
                    baseImageLP.width = realWidth;
                    baseImageLP.height = realHeight;
                    baseImageLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                }

                imageViewLP.width = realWidth;
                imageViewLP.height = realHeight;
                imageViewLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            } else {
                int realHeight = layoutHeight;
                int realWidth = (int) (realHeight / scale);
                if (showOriginal) {
                    baseImageLP.width = realWidth;
                    baseImageLP.height = realHeight;
                    baseImageLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                }

                imageViewLP.width = realWidth;
                imageViewLP.height = realHeight;
                imageViewLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            }
        }

        // Reassigning the params requests a new layout so the changed sizes take effect.
        comparedImageView.setLayoutParams(imageViewLP);
        baseImageView.setLayoutParams(baseImageLP);
    }

    /**
     * Requires srcBitmap to be set, because its size is read before the try block. Draws it
     * unscaled into a new ARGB_8888 bitmap of the same size, then adds a watermark when the
     * key_settings_mark_switch preference is on, which is also the default when the preference is
     * unset.
     */
    public Bitmap composeBitmap() {
        int srcW = srcBitmap.getWidth();
        int srcH = srcBitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(srcW,
                srcH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Turns on anti-aliasing and bitmap filtering for draws on this canvas.
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        RectF targetRect = new RectF(0, 0, srcW, srcH);

        // Any exception or OutOfMemoryError while drawing recycles the output and returns null.
        try {
            canvas.drawBitmap(srcBitmap, null, targetRect, null);

            if (SharedPrefs.getBoolean(getContext(),
                    "key_settings_mark_switch", true)) {
                BitmapUtil.drawWatermark(getContext(), canvas, srcW, srcH);
            }
        } catch (Exception | OutOfMemoryError exception) {
            output.recycle();
            return null;
        }

        return output;
    }
}
