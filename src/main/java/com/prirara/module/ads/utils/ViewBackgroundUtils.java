/*
 * Gives views a GradientDrawable background built from a fill color, a border color and a corner
 * radius in dp. An existing GradientDrawable background is mutated and edited in place; any other
 * background, or none, is replaced with a new one. setSolidBackground uses the fill color for the
 * border and square corners.
 */
package com.prirara.module.ads.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

public class ViewBackgroundUtils {

  public static void setSolidBackground(final View view, final int color) { applySolidBackground(view, color, color); }

  private static void applySolidBackground(final View view, final int color, final int borderColor) { applyBackground(view, color, borderColor, 0); }
  
  public static void applyBackground(final View view, final int color, final int borderColor, final float cornerRadiusInDp){
    
    final Drawable drawable = view.getBackground();
    if(drawable != null && drawable instanceof GradientDrawable){
      GradientDrawable gradientDrawable = (GradientDrawable)drawable;
      // mutate() gives this view its own drawable state, so the edits do not spread to other views
      // sharing the same drawable resource.
      gradientDrawable.mutate();
      gradientDrawable.setColor(color);
      // The stroke is always 1 dp wide, converted by dpToPx, for example 2 px at density 2.0.
      gradientDrawable.setStroke(DisplayUtils.dpToPx(view.getContext(), 1), borderColor);
      gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(view.getContext(), cornerRadiusInDp));
      // Before HONEYCOMB the drawable is invalidated explicitly so it redraws with the new values.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
        gradientDrawable.invalidateSelf();
      }

    }else{
      // A fresh drawable replaces whatever background was there, including images or colors.
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setColor(color);
      gradientDrawable.setStroke(DisplayUtils.dpToPx(view.getContext(), 1), borderColor);
      gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(view.getContext(), cornerRadiusInDp));
      view.setBackgroundDrawable(gradientDrawable);
    }
  }

  public static void setCornerRadius(final View view, final float cornerRadiusInDp) {
    final Drawable drawable = view.getBackground();
    if(drawable != null && drawable instanceof GradientDrawable){
      GradientDrawable gradientDrawable = (GradientDrawable)drawable;
      gradientDrawable.mutate();
      gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(view.getContext(), cornerRadiusInDp));
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
        gradientDrawable.invalidateSelf();
      }

    }else{
      GradientDrawable gradientDrawable = new GradientDrawable();
      // The new drawable gets only a corner radius, with no fill color or stroke set.
      gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(view.getContext(), cornerRadiusInDp));
      view.setBackgroundDrawable(gradientDrawable);
    }
  }
}
