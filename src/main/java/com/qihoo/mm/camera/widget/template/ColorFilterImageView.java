/*
 * ImageView that recolors its image with a single flat color through static PorterDuff SRC_IN
 * filters, which all instances share. SRC_IN keeps the image's alpha and paints the color where
 * pixels are opaque. An icon on a transparent background therefore becomes a solid teal or white
 * silhouette. clearFilter restores the original pixels.
 */
package com.qihoo.mm.camera.widget.template;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class ColorFilterImageView extends ImageView {

	public static final PorterDuffColorFilter whiteFilter = new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
	/**
	 * Teal built from the RGB components 33, 214, 184.
	 */
	public static final PorterDuffColorFilter tealFilter = new PorterDuffColorFilter(Color.rgb(33, 214,184), PorterDuff.Mode.SRC_IN);

	public ColorFilterImageView(final Context context) {
		super(context);
	}

	public ColorFilterImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorFilterImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public void applyTealFilter() {
		setColorFilter(tealFilter);
	}

	public void applyWhiteFilter() {
		setColorFilter(whiteFilter);
	}

	/**
	 * Album rows call this for unselected items so a recycled view loses the teal tint.
	 */
	public void clearFilter() {
		clearColorFilter();
	}
}
