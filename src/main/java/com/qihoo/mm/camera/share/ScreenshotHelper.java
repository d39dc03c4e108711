/*
 * Renders a view into a JPEG on external storage, optionally with a watermark in the top-right
 * corner, and offers it through the system share chooser. shareScreenshot calls prepareScreenshot,
 * which picks one of the two capture methods by type. The chooser opens only when that capture
 * succeeded and the file exists. Both capture methods overwrite the same Screenshot.jpg that
 * getScreenshotFile points at, so each capture replaces the last.
 */
package com.qihoo.mm.camera.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.qihoo.mm.camera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotHelper {

    /**
     * Resolved once when the class loads. The capture methods build the same folder string again
     * locally, so moving the folder means changing all three places.
     */
    public static final String SCREENSHOT_DIR = Environment.getExternalStorageDirectory() + File.separator + "/examplecorp/mm/weather";

    /**
     * To prepare screenshot.
     *
     * @param context              - Context
     * @param countDownTimerLayout - screenshot view.
     */
    public static boolean prepareScreenshot(Context context, View countDownTimerLayout, int screenshotType) {
        // Type 1 captures the plain view, and any other value adds the watermark. A failed
        // capture counts as not prepared, even if a Screenshot.jpg from an earlier capture exists.
        boolean captured;
        if (screenshotType == 1) {
            captured = captureView(context, countDownTimerLayout);
        } else {
            captured = captureWithWatermark(context, countDownTimerLayout);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        File shotFile = new File(SCREENSHOT_DIR, "Screenshot.jpg");
        return captured && shotFile.exists();
    }

    /**
     * Screenshot share.
     *
     * @param context              - Context.
     * @param countDownTimerLayout - screenshot view.
     * @param shareTitle           - share title.
     */
    public static void shareScreenshot(Context context, View countDownTimerLayout, String shareTitle, int screenshotType) {
        // Capture runs synchronously here, so the chooser opens only after Screenshot.jpg has been
        // rewritten. A false result ends the call quietly with nothing shown.
        boolean prepared = prepareScreenshot(context, countDownTimerLayout, screenshotType);
        if (!prepared) {
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getScreenshotFile()));

        Intent chooser = Intent.createChooser(shareIntent, shareTitle);
        // FLAG_ACTIVITY_NEW_TASK lets this start even when context is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Get screenshot file.
     *
     * @return screenshot file.
     */
    public static File getScreenshotFile() {
        return new File(SCREENSHOT_DIR, "Screenshot.jpg");
    }

    /**
     * Copies the view's drawing cache into a fresh ARGB_8888 bitmap and writes it as a quality-100
     * JPEG, returning true once compress returns without throwing.
     */
    public static boolean captureView(Context context, final View sourceView) {
        String parentPath = Environment.getExternalStorageDirectory() + File.separator + "/examplecorp/mm/weather";
        View view = sourceView;
        view.setDrawingCacheEnabled(true);
        Bitmap drawingCache = view.getDrawingCache();
        Rect srcRect = new Rect(0, 0, drawingCache.getWidth(), drawingCache.getHeight());
        RectF dstRect = new RectF();
        Bitmap bitmap = null;
        int scale = 1;
        // Retry with a narrower bitmap while memory runs out.
        do {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = scale;
                // Only the width is divided by scale, and dstRect matches the new bitmap, so the
                // view is squeezed horizontally. For a 1080-wide cache the tries are 1080, 540 and
                // 270 wide, then scale reaches 8 and the loop ends.
                bitmap = Bitmap.createBitmap(drawingCache.getWidth() / options.inSampleSize, drawingCache.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                dstRect.right = bitmap.getWidth();
                dstRect.bottom = bitmap.getHeight();
                canvas.drawBitmap(drawingCache, srcRect, dstRect, null);
                break;
            } catch (OutOfMemoryError e) {
                scale *= 2;
            }
        } while (scale < 8);

        File dir = new File(parentPath);
        long stamp = System.currentTimeMillis();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(parentPath, "Screenshot.jpg"));
            // If all three tries ran out of memory, bitmap is still null, this throws, and the
            // catch returns false.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // finally runs after the return value is chosen, so recycling and closing happen on
            // both success and failure.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    // nothing to do.
                }
            }
            // Disabling the cache releases it, so the next capture draws the view's current state.
            view.setDrawingCacheEnabled(false);
        }
    }

    /**
     * Capture the view with watermark
     */
    public static boolean captureWithWatermark(Context context, final View sourceView) {
        String parentPath = Environment.getExternalStorageDirectory() + File.separator + "/examplecorp/mm/weather";

        View view = sourceView;

        view.setDrawingCacheEnabled(true);
        Bitmap drawingCache = view.getDrawingCache();
        Rect srcRect = new Rect(0, 0, drawingCache.getWidth(), drawingCache.getHeight());
        RectF dstRect = new RectF();
        Bitmap bitmap = null;
        Bitmap watermarkBmp = null;
        int scale = 1;
        // Retry with a smaller sample size while memory runs out.
        do {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = scale;
                // The same inSampleSize also shrinks the decoded watermark, so at scale 2 it comes
                // out at about half size.
                watermarkBmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.watermark, options);
                bitmap = Bitmap.createBitmap(drawingCache.getWidth() / options.inSampleSize, drawingCache.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                dstRect.right = bitmap.getWidth();
                dstRect.bottom = bitmap.getHeight();
                canvas.drawBitmap(drawingCache, srcRect, dstRect, null);
                // Pins the watermark to the top-right corner: x is the bitmap width minus the
                // watermark width, and y is 0. With a 540-wide bitmap and a 120-wide watermark,
                // its left edge lands at 420.
                canvas.drawBitmap(watermarkBmp, bitmap.getWidth() - watermarkBmp.getWidth(), 0, null);
                break;
            } catch (OutOfMemoryError e) {
                scale *= 2;
            }
        } while (scale < 8);

        File dir = new File(parentPath);
        long stamp = System.currentTimeMillis();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(parentPath, "Screenshot.jpg"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (watermarkBmp != null) {
                watermarkBmp.recycle();
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    // nothing to do.
                }
            }
            view.setDrawingCacheEnabled(false);
        }
    }
}
