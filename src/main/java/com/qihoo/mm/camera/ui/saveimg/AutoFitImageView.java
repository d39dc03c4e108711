/*
 * Sizes and places one ImageView inside this frame so a bitmap keeps its aspect ratio against the
 * screen size read at construction, and builds the bitmap handed out for saving or sharing.
 * setImageBitmap stores the bitmap, recomputes the child's layout params and shows it.
 * getResultBitmap later works from the stored bitmap and adds a watermark when the setting allows.
 * clearImage empties only the child view, so the stored bitmap stays available to getResultBitmap.
 */
package com.qihoo.mm.camera.ui.saveimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.mm.camera.utils.BitmapUtil;
import com.qihoo360.mobilesafe.share.SharedPrefs;

/**
 * 自适应图片展示。
 */

public class AutoFitImageView extends FrameLayout {

    /**
     * Last bitmap passed to setImageBitmap; getResultBitmap needs it set first.
     */
    private Bitmap bitmap;

    /**
     * Display size in pixels, read once in initView and used by every later layout calculation.
     */
    private int screenWidth;
    private int screenHeight;

    private ImageView imageView;

    public ImageView getImageView() {
        return imageView;
    }

    public AutoFitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AutoFitImageView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wManager.getDefaultDisplay();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        imageView = new ImageView(getContext());
        // Added with plain ViewGroup params; FrameLayout converts them to its own LayoutParams
        // when the view is added, which lets setImageViewParams cast them and set gravity.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(imageView, 0);
    }

    /**
     * 设置图片的bitmap。
     *
     * @param bitmap
     */
    public void setImageBitmap(Bitmap bitmap) {

        this.bitmap = bitmap;
        if (imageView != null) {
            setImageViewParams(bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Picks one of three layouts from the height/width ratios. On a 1080x1920 screen (ratio 1.78),
     * a 4000x3000 image (0.75) gets 1080x810 centred, a 3000x4000 image (1.33) gets 1080x1440 at
     * the top, and a 1000x3000 image (3.0) gets 640x1920 at the top, centred horizontally. The
     * bitmap must be non-null with non-zero width.
     */
    private void setImageViewParams(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float scale = bitmapHeight / ((float) bitmapWidth);

        float screenScale = screenHeight / ((float) screenWidth);
        if (bitmapWidth >= bitmapHeight) {
            // 居中显示
            LayoutParams params = (FrameLayout.LayoutParams) imageView
                    .getLayoutParams();
            int height = (int) (screenWidth * scale);
            params.width = screenWidth;
            params.height = height;
            params.gravity = Gravity.CENTER;
        } else if (scale <= screenScale) {
            // 顶部显示
            LayoutParams params = (FrameLayout.LayoutParams) imageView
                    .getLayoutParams();
            int height = (int) (screenWidth * scale);
            params.width = screenWidth;
            params.height = height;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            // 竖图，顶部显示
            LayoutParams params = (FrameLayout.LayoutParams) imageView
                    .getLayoutParams();
            int width = (int) (screenHeight / scale);
            params.width = width;
            params.height = screenHeight;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }
    }

    public Bitmap getResultBitmap() {

        // 水印开关关闭时直接返回原图，否则返回叠加水印后的新图
        if (!SharedPrefs.getBoolean(getContext(), "key_settings_mark_switch", true)) {
            return bitmap;
        }

        // The copy matches the source size, so the watermark is placed in the image's own pixel
        // coordinates, not the on-screen size.
        Bitmap newbit = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbit);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Any Exception or OutOfMemoryError while drawing is swallowed, and the new bitmap is
        // still returned, possibly without the image or the watermark.
        try {
            canvas.drawBitmap(bitmap, 0, 0, null);
            BitmapUtil.drawWatermark(getContext(), canvas, bitmap.getWidth(), bitmap.getHeight());
        } catch (Exception e) {
            // no implement
        } catch (OutOfMemoryError e) {
            // no implement
        }
        return newbit;
    }

    /**
     * The stored bitmap field is kept.
     */
    public void clearImage() {
        imageView.setImageBitmap(null);
    }
}
