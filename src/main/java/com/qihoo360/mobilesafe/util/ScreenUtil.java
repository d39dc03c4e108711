package com.qihoo360.mobilesafe.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Screen size and unit conversions (dp, sp, px). The forms without a Context use the application's.
 */
public class ScreenUtil {

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dpToPx(AppContextHolder.getContext(), dp);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (sp * metrics(context).scaledDensity + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        return (int) (px / metrics(context).density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(AppContextHolder.getContext());
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenHeight() {
        return getScreenHeight(AppContextHolder.getContext());
    }

    public static float getDensity() {
        return metrics(AppContextHolder.getContext()).density;
    }

    public static int getDensityDpi() {
        return metrics(AppContextHolder.getContext()).densityDpi;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Large or extra-large screens (tablets). */
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** A number from a settings string; 0 when it is missing or no number. */
    public static float parseFloat(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0f;
        }
    }

    /** Writes a bundle to a file (parcelled); false when it can't be written. */
    public static boolean saveBundle(Bundle bundle, String path) {
        Parcel parcel = Parcel.obtain();
        FileOutputStream out = null;
        try {
            bundle.writeToParcel(parcel, 0);
            File file = new File(path);
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(parcel.marshall());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            parcel.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
