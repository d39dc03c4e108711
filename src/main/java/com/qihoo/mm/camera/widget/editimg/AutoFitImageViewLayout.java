/*
 * Wraps a GL image view and a sticker layer in one frame and sizes both to the bitmap's aspect
 * ratio against the screen. The GL view is added first so the sticker layer draws on top of it,
 * and both always get the same width, height and gravity. Filter and colour changes go through a
 * FilterEditor built on the GL view. composeBitmap flattens the current GL frame, the stickers and
 * an optional watermark into one bitmap, sized to the GL view as it is currently laid out.
 */
package com.qihoo.mm.camera.widget.editimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evrovo.xcamera.xfilter.XImageGLSurfaceView;
import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.filterdata.params.FilterEditor;
import com.qihoo.mm.camera.utils.BitmapUtil;
import com.qihoo360.mobilesafe.share.SharedPrefs;

public class AutoFitImageViewLayout extends FrameLayout {
    /**
     * Built around glSurfaceView in init, so every filter or adjustment it applies renders on that
     * view.
     */
    private FilterEditor filterApplyManager;
    private int screenWidth;
    private int screenHeight;
    private StickerMangerLayout stickerManager;

    private XImageGLSurfaceView glSurfaceView;

    public AutoFitImageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoFitImageViewLayout(Context context) {
        super(context);
        init(context);
    }


    /**
     * Screen size is read once here, so setImageViewParams keeps using the size from creation even
     * if the display changes later.
     */
    private void init(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager winManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        winManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        glSurfaceView = new XImageGLSurfaceView(mContext);
        glSurfaceView.initRenderer();
        // addView turns these plain ViewGroup.LayoutParams into FrameLayout.LayoutParams, which is
        // why setImageViewParams can cast them.
        glSurfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        filterApplyManager = new FilterEditor(glSurfaceView);

        addView(glSurfaceView, 0);


        stickerManager = new StickerMangerLayout(mContext);
        stickerManager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(stickerManager);

    }

    public void resume() {
        glSurfaceView.onResume();
    }

    public void pause() {
        glSurfaceView.onPause();
    }

    /**
     * Frees the GL view's bitmap before releasing the editor; afterwards a new setImageBitmap is
     * needed before drawing again.
     */
    public void release() {
        glSurfaceView.releaseBitmap();
        if (filterApplyManager != null) {
            filterApplyManager.release();
        }
    }

    /**
     * Hides the stickers and disables the editor when false, and restores both when true.
     */
    public void setComparedEnable(boolean enable) {
        if (enable) {
            stickerManager.setVisibility(View.VISIBLE);
            if (filterApplyManager != null) {
                filterApplyManager.enable();
            }
        } else {
            stickerManager.setVisibility(View.GONE);
            if (filterApplyManager != null) {
                filterApplyManager.disable();
            }
        }
    }

    /**
     * The view is resized before the bitmap is handed over, so both layers match the new image.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (glSurfaceView != null) {
            setImageViewParams(bitmap);

            glSurfaceView.setBitmap(bitmap);
        }
    }

    /**
     * Changes the existing layout params of both children in place. For example, on a 1080x1920
     * screen (ratio 1.78), a 4000x3000 image gives 1080x810, centred; a 3000x4000 image (ratio
     * 1.33) gives 1080x1440, pinned to the top; a 1000x3000 image (ratio 3.0) gives 640x1920.
     */
    private void setImageViewParams(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 图片的高宽比
        float ivRatio = height / (float) width;
        // 整个屏幕的高宽比
        float screenRatio = screenHeight / (float) screenWidth;

        // Landscape and square images always fill the screen width and are centred vertically,
        // whatever the screen ratio.
        if (width >= height) {
            LayoutParams params = (LayoutParams) glSurfaceView.getLayoutParams();

            //按图片的宽度，根据比率计算高度
            int calHeight = (int) (screenWidth * ivRatio);

            params.width = screenWidth;
            params.height = calHeight;
            params.gravity = Gravity.CENTER;


            LayoutParams stickerParams = (LayoutParams) stickerManager.getLayoutParams();
            stickerParams.width = screenWidth;
            stickerParams.height = calHeight;
            stickerParams.gravity = Gravity.CENTER;

        } else if (ivRatio <= screenRatio) {
            //如果ivRatio小于屏幕高宽比， 图片宽度占满屏幕
            LayoutParams params = (LayoutParams) glSurfaceView.getLayoutParams();

            //按图片的宽度，根据比率计算高度
            int calHeight = (int) (screenWidth * ivRatio);

            params.width = screenWidth;
            params.height = calHeight;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            LayoutParams stickerParams = (LayoutParams) stickerManager.getLayoutParams();
            stickerParams.width = screenWidth;
            stickerParams.height = calHeight;
            stickerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        } else {
            LayoutParams params = (LayoutParams) glSurfaceView.getLayoutParams();
            //按屏幕的高度，根据比率计算宽度
            int calWidth = (int) (screenHeight / ivRatio);
            params.width = calWidth;
            params.height = screenHeight;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            LayoutParams stickerParams = (LayoutParams) stickerManager.getLayoutParams();
            stickerParams.width = calWidth;
            stickerParams.height = screenHeight;
            stickerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }
    }

    public StickerMangerLayout getStickerManager() {
        return stickerManager;
    }

    public FilterEditor getFilterApplyManager() {
        return filterApplyManager;
    }


    /**
     * Each status is sent to a different FilterEditor setter, and the setter names do not match
     * the status names, so changing one mapping changes which effect the slider drives. Statuses
     * that are not listed are ignored, and the seekBar argument is not read.
     */
    public void adjustColorLight(GraduationSeekBar seekBar, ColorLightToolLayout.ColorLightStatus colorLightStatus, float value) {
        if (colorLightStatus == ColorLightToolLayout.ColorLightStatus.Brightnesss) {
            //明暗
            filterApplyManager.setStrength(value);
        } else if (colorLightStatus == ColorLightToolLayout.ColorLightStatus.Contarast) {
            //对比度
            filterApplyManager.setWarmth(value);
        } else if (colorLightStatus == ColorLightToolLayout.ColorLightStatus.Sharpen) {
            //锐化
            filterApplyManager.setFade(value);
        } else if (colorLightStatus == ColorLightToolLayout.ColorLightStatus.Saturatoin) {
            //饱和度
            filterApplyManager.setGrain(value);
        } else if (colorLightStatus == ColorLightToolLayout.ColorLightStatus.Temperature) {
            //色温
            filterApplyManager.setVignette(value);
        } else if (colorLightStatus == ColorLightToolLayout.ColorLightStatus.Brighten) {
            //美白
            filterApplyManager.setHue(value);
        } else if (colorLightStatus == ColorLightToolLayout.ColorLightStatus.Smooth) {
            //磨皮
            filterApplyManager.setSoftness(value);
        } else if (colorLightStatus == ColorLightToolLayout.ColorLightStatus.Liquefaction) {
            //液化
            filterApplyManager.setBlur(value);
        } else if (colorLightStatus == ColorLightToolLayout.ColorLightStatus.DarkCorner) {
            //暗角
            filterApplyManager.setTone(value);
        }
    }

    /**
     * A null filter does nothing. The "id_origin" filter removes the current effect instead of
     * loading a code path.
     */
    public void applyFilter(CameraFilter cameraFilter) {
        if (cameraFilter != null) {
            if (!"id_origin".equals(cameraFilter.getId())) {
                //其他滤镜
                filterApplyManager.applyFilter(cameraFilter.getCodePath());
            } else {
                //原图
                filterApplyManager.removeCurrent();
            }
        }
    }


    /**
     * If the preference has never been written, the watermark is drawn.
     */
    public Bitmap getMarkedBitmap() {
        boolean hasWatermark = SharedPrefs.getBoolean(mContext, "key_settings_mark_switch", true);
        return composeBitmap(hasWatermark);
    }


    /**
     * Must run after the GL view has been laid out; if its size is zero, createBitmap throws
     * before the try block. The captured frame is stretched to fill w x h, then the stickers are
     * drawn over it, then the watermark on top.
     */
    public Bitmap composeBitmap(boolean hasWatermark) {
        int w = glSurfaceView.getWidth();
        int h = glSurfaceView.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        RectF dstRect = new RectF(0, 0, w, h);

        // Any Exception or OutOfMemoryError stops drawing, both bitmaps are recycled and null is
        // returned.
        Bitmap frameBitmap = null;
        try {
            frameBitmap = glSurfaceView.captureCurrentFrame();
            canvas.drawBitmap(frameBitmap, null, dstRect, null);
            stickerManager.draw(canvas);
            if (hasWatermark) {
                BitmapUtil.drawWatermark(mContext, canvas, w, h);
            }
            if (frameBitmap != null) {
                frameBitmap.recycle();
            }
        } catch (Exception | OutOfMemoryError e) {
            if (frameBitmap != null) {
                frameBitmap.recycle();
            }
            bmp.recycle();
            return null;
        }
        return bmp;
    }

}
