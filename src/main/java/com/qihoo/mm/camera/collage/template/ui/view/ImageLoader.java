/*
 * Static helpers that start a Glide load of a URL using the caller's disk cache strategy. The load
 * goes either straight into an ImageView or, decoded as a Bitmap, into a SimpleTarget callback.
 */
package com.qihoo.mm.camera.collage.template.ui.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageLoader {
    public static void loadImage(RequestManager glide, ImageView imageView, String url, DiskCacheStrategy diskCacheStrategy) {
        glide.load(url)
                .diskCacheStrategy(diskCacheStrategy)
                .into(imageView);
    }

    public static void loadBitmap(RequestManager glide, String url, SimpleTarget<Bitmap> target, DiskCacheStrategy diskCacheStrategy) {
        glide.load(url)
                .asBitmap()
                .diskCacheStrategy(diskCacheStrategy)
                .into(target);

    }
}
