package com.qihoo360.mobilesafe.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * Gives a button a rounded background of one colour, darker while pressed.
 */
public class ButtonStyler {
    public static void applyColor(View view, int color) {
        float radius = view.getResources().getDisplayMetrics().density * 4;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shape(Color.HSVToColor(Color.alpha(color), hsv), radius));
        states.addState(new int[0], shape(color, radius));
        view.setBackground(states);
    }

    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }
}
