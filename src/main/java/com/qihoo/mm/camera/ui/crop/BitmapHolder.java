/*
 * Passes one bitmap to the crop screen through a static slot, cleared once read.
 */
package com.qihoo.mm.camera.ui.crop;

import android.graphics.Bitmap;

public class BitmapHolder {

    static Bitmap bitmap;

    public static void setBitmap(Bitmap bm) {
        bitmap = bm;
    }

    public static void clear() {
        bitmap = null;
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }

}
