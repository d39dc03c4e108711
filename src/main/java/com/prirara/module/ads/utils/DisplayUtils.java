/*
 * Static display helpers for dp-to-pixel conversion, navigation bar detection and height read from
 * the platform's own resources by name, default-display metrics and screen height. The resource
 * lookups are wrapped so that a missing resource or any exception yields 0 or false instead of
 * throwing. getNavigationBarHeight depends on hasNavigationBar for the yes/no answer and on
 * getDimenByName for the pixel value.
 */
package com.prirara.module.ads.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class DisplayUtils {
    /**
     * Override read by hasNavigationBar; null or any value other than "1" or "0" leaves the system
     * setting in charge.
     */
    private static String forceNavBarMode = null;

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: density 1.5 with dp 1 gives
        // 2.0, so 2 px; density 2.0 with dp 1.5 gives 3.5, so 3 px.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    public static int getNavigationBarHeight(Context context) {
        int result = 0;

        try {
            // Below ICE_CREAM_SANDWICH, or when no navigation bar is detected, the result stays 0.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                Resources resources = context.getResources();
                boolean hasNav = hasNavigationBar(context);

                if (hasNav) {
                    // Portrait uses navigation_bar_height; landscape and any other orientation use
                    // the landscape key.
                    int orientation = resources.getConfiguration().orientation;
                    boolean vertical = (orientation == Configuration.ORIENTATION_PORTRAIT);

                    String key = "";

                    if (vertical) {
                        key = "navigation_bar_height";
                    } else {
                        key = "navigation_bar_height_landscape";
                    }

                    return getDimenByName(resources, key);
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    private static int getDimenByName(Resources r, String key) {
        int result = 0;

        try {
            // Looks up a framework dimen by name; an identifier of 0 means it is absent and the
            // result stays 0.
            int resourceId = r.getIdentifier(key, "dimen",
                    "android");

            if (resourceId > 0) {
                result = r.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean hasNavigationBar(Context context) {
        boolean result = false;

        try {

            Resources resources = context.getResources();

            int id = resources.getIdentifier("config_showNavigationBar",
                    "bool", "android");

            if (id != 0) {
                boolean showNavigationBar = resources.getBoolean(id);

                // the override "1" hides the navigation bar, "0" forces it
                if ("1".equals(forceNavBarMode)) {
                    result = false;
                } else if ("0".equals(forceNavBarMode)) {
                    result = true;
                } else {
                    result = showNavigationBar;
                }
            } else {
                // When the framework flag is absent, a device without a permanent menu key is
                // assumed to have a navigation bar.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    result = !ViewConfiguration.get(context)
                            .hasPermanentMenuKey();
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static DisplayMetrics getDefaultDisplayMetrics(Context context) {
        // Reads the default display's metrics through WindowManager; the banner loader's
        // isHighDensity uses densityDpi from here.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getScreenHeight(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

}
