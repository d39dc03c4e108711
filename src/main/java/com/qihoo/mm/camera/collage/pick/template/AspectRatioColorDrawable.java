/*
 * A solid-color drawable whose intrinsic size is width by width × ratio, so it can act as a
 * placeholder with a target's proportions.
 */
package com.qihoo.mm.camera.collage.pick.template;

import android.graphics.drawable.ColorDrawable;

public class AspectRatioColorDrawable extends ColorDrawable {

    private int intrinsicWidth;
    private int intrinsicHeight;

    public AspectRatioColorDrawable(int width, float ratio) {
        intrinsicWidth = width;
        // The cast truncates: width 300 with ratio 1.5 gives 450, and with ratio 0.333 gives 99.
        intrinsicHeight = (int) (width * ratio);
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }
}
