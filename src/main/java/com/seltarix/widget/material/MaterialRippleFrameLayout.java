package com.seltarix.widget.material;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame layout that hands touch, click and drawing to a RippleEffect, like the ripple text view.
 */
public class MaterialRippleFrameLayout extends FrameLayout implements RippleTarget {
    private final RippleEffect rippleHelper = new RippleEffect();

    public MaterialRippleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        rippleHelper.init(context, attrs, 0, this);
        setWillNotDraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return rippleHelper.onTouchEvent(event, super.onTouchEvent(event), isEnabled());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rippleHelper.setBounds(w, h, oldw, oldh);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        rippleHelper.setOnClickListener(l);
    }

    @Override
    public void draw(Canvas canvas) {
        rippleHelper.draw(canvas);
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.draw(canvas);
    }
}
