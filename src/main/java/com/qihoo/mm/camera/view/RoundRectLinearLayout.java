/*
 * LinearLayout whose corners are rounded by a RoundRectHelper created in every constructor.
 */
package com.qihoo.mm.camera.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundRectLinearLayout extends LinearLayout {
	private RoundRectHelper roundRectHelper = null;

	public RoundRectLinearLayout(Context context) {
		super(context);
		initHelper(context, null);
	}

	public RoundRectLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHelper(context, attrs);
	}

	public RoundRectLinearLayout(Context context, AttributeSet attrs,
                                 int defStyle) {
		super(context, attrs, defStyle);
		initHelper(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RoundRectLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initHelper(context, attrs);
	}

	private void initHelper(Context context, AttributeSet attrs) {
		// The helper reads the corner attributes and switches this layout to a software layer.
		this.roundRectHelper = new RoundRectHelper(context, attrs,
				RoundRectLinearLayout.this);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children draw between beginDraw and endDraw so they land in the helper's layer before
		// the corner wedges are cut out; the layer saved by beginDraw is popped only by endDraw.
		roundRectHelper.beginDraw(canvas);
		super.dispatchDraw(canvas);
		roundRectHelper.endDraw(canvas);
	}
}
