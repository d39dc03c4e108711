/*
 * Small helpers that recolor, combine and resize drawables, and build a faint logo-on-circle
 * placeholder. The recolor and resize helpers mutate before changing anything, so changes apply to
 * the returned object rather than to state shared with other drawables from the same resource.
 */
package com.qihoo.mm.camera.ui.drawable;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public final class DrawableUtils {
    /**
     * Only color, shape and gradient drawables are recolored; any other type, such as a bitmap, is
     * returned unchanged, and null returns null.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {

        if (drawable == null) return null;
        if (drawable instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) drawable;
            // mutate detaches this drawable's constant state, so the new color does not spread to
            // other drawables loaded from the same resource.
            colorDrawable.mutate();
            colorDrawable.setColor(color);
        } else if (drawable instanceof ShapeDrawable) {
            ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
            shapeDrawable.mutate();
            shapeDrawable.getPaint().setColor(color);
        } else if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.mutate();
            gradientDrawable.setColor(color);
        }
        return drawable;
    }

    public static Drawable createPressedSelector(Drawable normal, Drawable presse) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The minus sign negates the attribute, so this entry matches whenever the view is not
        // pressed.
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normal);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, presse);
        return stateListDrawable;
    }

    public static Drawable loadResizedDrawable(int resId, int w, int h) {
        Drawable drawable = AppContextHolder.getContext().getResources().getDrawable(resId);
        drawable.mutate();

        // Only gradient layers of a layer list are sized, and only for positive width and height;
        // any other drawable comes back mutated but unchanged.
        if (drawable instanceof LayerDrawable && w > 0 && h > 0) {
            LayerDrawable ld = (LayerDrawable) drawable;
            final int numLayers = ld.getNumberOfLayers();
            for (int i = 0; i < numLayers; i++) {
                Drawable layer = ld.getDrawable(i);
                if (layer instanceof GradientDrawable) {
                    ((GradientDrawable) layer).setSize(w, h);
                }
            }
        }
        return drawable;
    }

    public static Drawable createLogoPlaceholder() {
        final Context context = AppContextHolder.getContext();
        Drawable logo = AppContextHolder.getContext().getResources().getDrawable(R.mipmap.ic_logo_home_loss);
        // 180 dp converted to pixels for the screen density sets the circle's diameter.
        final int size = ScreenUtil.dpToPx(context, 180F);

        final GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(context.getResources().getColor(R.color.color_282828));
        circle.setSize(size, size);
        // The cast requires the logo resource to be a bitmap; any other drawable type throws
        // ClassCastException here.
        final BitmapDrawable logoDrawable = ((BitmapDrawable) logo);
        logoDrawable.setGravity(Gravity.CENTER);
        // An alpha of 0x19 out of 255 leaves the logo faint over the circle.
        logoDrawable.setAlpha(0x19);
        // Layers draw in array order, so the logo sits on top of the circle.
        return new LayerDrawable(new Drawable[]{circle, logoDrawable});
    }

}
