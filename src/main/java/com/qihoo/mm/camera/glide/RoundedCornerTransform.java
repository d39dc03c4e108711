/*
 * Glide bitmap transformation that redraws each decoded image with rounded corners of one fixed
 * radius. The radius is given in dp and turned into pixels once, at construction. transform hands
 * the bitmap to roundBitmap, and getId puts the radius into the cache key, so results with
 * different radii are cached apart.
 */
package com.qihoo.mm.camera.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornerTransform extends BitmapTransformation {

    /**
     * Per instance, so each transform keeps its own radius, used when drawing and by
     * getId.
     */
    private float cornerRadius = 0f;

    public RoundedCornerTransform( Context context, int dp) {
        super(context);
        // Uses the system display density, so 8 dp on a density-3 screen gives a 24 px radius.
        cornerRadius = dp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool,toTransform);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        Bitmap result=null;
        if (bitmap != null){
            // The output keeps the source's own size and ignores outWidth/outHeight. A pooled
            // bitmap of that size is reused when one is available, otherwise a new one is made; a
            // null source yields null.
            result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);

            Paint paint = new Paint();
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight()), cornerRadius, cornerRadius, paint);
        }
        return result;

    }

    @Override
    public String getId() {
        // A 24 px radius gives the class name followed by 24.
        return getClass().getName() + Math.round(cornerRadius);
    }
}
