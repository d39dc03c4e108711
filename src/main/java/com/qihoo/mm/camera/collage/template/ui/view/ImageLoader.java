package com.qihoo.mm.camera.collage.template.ui.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.f.b.h;
import com.bumptech.glide.i;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageLoader {
    /**
     * Callers pass RESULT for collage photos and NONE for stickers.
     */
    public static void loadImage(i glide, ImageView imageView, String url, DiskCacheStrategy diskCacheStrategy) {
        glide.a(url)
                .a(diskCacheStrategy)
                .a(imageView);
    }

    /**
     * Used with a custom target; the workspace sets the result as its background.
     */
    public static void loadBitmap(i glide, String url, h<Bitmap> target, DiskCacheStrategy diskCacheStrategy) {
        glide.a(url)
                .j()
                .a(diskCacheStrategy)
                .a(target);
    }
}
