/*
 * Sizes an image view to a fixed column width, computed once from the screen width, and a height
 * that follows the drawable's height-to-width ratio. FIT_XY then stretches the image to fill that
 * box. onMeasure keeps the default measurement when there is no drawable or its intrinsic width is
 * not positive.
 */
package com.qihoo.mm.camera.collage.pick.template.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.qihoo360.mobilesafe.util.ScreenUtil;

public class AutoHeightImageView extends AppCompatImageView
{
  private int columnWidth;

  public AutoHeightImageView(Context context)
  {
    this(context, null);
  }

  public AutoHeightImageView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public AutoHeightImageView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    this.setScaleType(ImageView.ScaleType.FIT_XY);

    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    int paddingEdge = ScreenUtil.dpToPx(context, 16.0F);
    columnWidth = calcColumnWidth(dm.widthPixels, paddingEdge);
  }

  public static int calcColumnWidth(int screenWidth, int paddingEdge)
  {
    // Subtracts three paddings, halves the rest with a shift and takes away 3 more: a 1080 px
    // screen with 48 px padding gives ((1080 - 144) >> 1) - 3 = 465.
    return ((screenWidth - 3 * paddingEdge) >> 1) - 3;
  }

  public float calcAspectRatio(float width, float height)
  {
    float ratio = 1f;
    if (width != 0f)
    {
      ratio = 1.f * height / width;
      ratio = 1.f * ratio;
    }
    // Rounds the ratio up to two decimals: 300 wide by 400 high gives 1.3333, ceil(133.33) = 134,
    // so 1.34. A zero width yields 1.
    return (float) (Math.ceil(ratio * 100.f) * 0.01f);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    Drawable d = getDrawable();
    if (d != null)
    {
      int width = d.getIntrinsicWidth();
      if (width > 0)
      {
        int height = d.getIntrinsicHeight();
        // With a 465 px column and ratio 1.34 the height is (int) 623.1 = 623, and both sizes
        // replace whatever the parent's specs allowed.
        int resultHeight = (int) ((float) columnWidth * calcAspectRatio(width, height));
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(resultHeight, MeasureSpec.EXACTLY));
      }
    }
  }
}
