package com.qihoo.mm.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.filterdata.CameraPicQuality;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Loading, scaling, watermarking and saving pictures. Saved pictures are JPEGs, scaled down by the
 * picture quality chosen in the settings.
 */
public class BitmapUtil {

    /** How much a saved picture is scaled for a quality setting. */
    public static float getQualityScale(CameraPicQuality quality) {
        if (quality == CameraPicQuality.MIDDLE) {
            return 0.75f;
        }
        if (quality == CameraPicQuality.LOW) {
            return 0.5f;
        }
        return 1f;
    }

    /** A drawable resource drawn into a bitmap of its own size. */
    public static Bitmap getDrawableBitmap(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        int w = Math.max(1, Math.round(bitmap.getWidth() * scaleX));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scaleY));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** A view as it is drawn now. */
    public static Bitmap createFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the app's name in the bottom right corner of a picture of the given size. */
    public static void drawWatermark(Context context, Canvas canvas, int width, int height) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(200);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        paint.setTextSize(Math.max(12f, Math.min(width, height) / 24f));
        paint.setTextAlign(Paint.Align.RIGHT);
        float margin = paint.getTextSize() / 2;
        canvas.drawText(context.getString(R.string.app_name), width - margin, height - margin, paint);
    }

    /** Whether the file is a picture that can be decoded. */
    public static boolean isValidImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /** A picture scaled down by a power of two to no less than the given size; null if unreadable. */
    public static Bitmap decodeUri(Uri uri, int width, int height, Context context) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the picture as a JPEG, scaled for the quality; makeDirs creates the missing folders.
     * False when it can't be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, CameraPicQuality quality, boolean makeDirs) {
        File file = new File(path);
        if (makeDirs && file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        float scale = getQualityScale(quality);
        Bitmap scaled = scale == 1f ? bitmap : scaleBitmap(bitmap, scale, scale);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return scaled.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            return false;
        } finally {
            if (scaled != bitmap) {
                scaled.recycle();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Saves the picture, with the watermark drawn on it when withMark is set. */
    public static boolean saveWatermarkedBitmap(Context context, Bitmap bitmap, String path, CameraPicQuality quality,
                                                boolean withMark, boolean makeDirs) {
        Bitmap toSave = bitmap;
        if (withMark) {
            toSave = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            drawWatermark(context, new Canvas(toSave), toSave.getWidth(), toSave.getHeight());
        }
        boolean saved = saveBitmap(toSave, path, quality, makeDirs);
        if (toSave != bitmap) {
            toSave.recycle();
        }
        return saved;
    }
}
