package com.qihoo360.mobilesafe.util;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Gives a view a rounded background that fades from one colour to another.
 */
public class GradientUtils {

    /** cornerRadius is in pixels. */
    public static void setGradientBackground(View view, int startColor, int endColor,
                                             GradientDrawable.Orientation orientation, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable(orientation, new int[]{startColor, endColor});
        drawable.setCornerRadius(cornerRadius);
        view.setBackground(drawable);
    }
}
