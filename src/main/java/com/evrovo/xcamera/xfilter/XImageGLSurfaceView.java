/*
 * Shows a bitmap through the filter chain: the bitmap is uploaded as the texture when the surface
 * is created, and the filters are drawn on every frame.
 */
package com.evrovo.xcamera.xfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.evrovo.xcamera.xfilter.util.FilterLoader;
import com.evrovo.xcamera.xfilter.util.GLUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class XImageGLSurfaceView extends XGLSurfaceView {

    public Bitmap bitmap;

    public XImageGLSurfaceView(Context context) {
        this(context, null);
    }

    public XImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        rootFilter = FilterLoader.createDefaultFilter();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // bitmap must be set before the surface is created; a later setBitmap is not uploaded
        // until onSurfaceCreated runs again.
        super.textureId = GLUtil.bitmapToTexture(bitmap, -1);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
    }

//    每帧清屏后绘制滤镜链
    @Override
    public void clearScreen(GL10 gl) {
        super.clearScreen(gl);
        drawFilters();

    }

    /**
     * Recycles the previous bitmap, so callers must stop using it.
     */
    public void setBitmap(Bitmap b) {
        if (bitmap != null) {
            bitmap.recycle();
        }

        bitmap = b;
    }

    @Override
    public void releaseBitmap() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }
    }
}
