/*
 * Text view that sends touch, size, click listener and drawing through a RippleEffect helper. The
 * helper gets each touch event with the superclass's result and the enabled state, is told each
 * new size, and holds the click listener. draw goes only to the helper, which calls back into
 * drawContent for the usual text rendering.
 */
package com.qihoo.mm.camera.widget.material;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.seltarix.widget.material.RippleEffect;
import com.seltarix.widget.material.RippleTarget;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;

public class MaterialRippleTextView extends LocaleTextView implements RippleTarget {

    private RippleEffect rippleHelper = null;

    public MaterialRippleTextView(Context context) {
        this(context, null);
    }

    public MaterialRippleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRippleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rippleHelper = new RippleEffect();
        rippleHelper.init(context, attrs, defStyleAttr, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent runs before the helper, so normal text view touch handling still
        // happens. The helper's answer is what this view returns.
        return rippleHelper.onTouchEvent(event, super.onTouchEvent(event), isEnabled());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rippleHelper.setBounds(w, h, oldw, oldh);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Only the helper keeps the listener; super.setOnClickListener is never called.
        rippleHelper.setOnClickListener(l);
    }

    @Override
    public boolean isInEditMode() {
        return false; // always reported as not in edit mode
    }

    @Override
    public void draw(Canvas canvas) {
        // All drawing goes through the helper. The view's own content is drawn through drawContent.
        rippleHelper.draw(canvas);
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Calling super.draw here, not draw, stops the helper from recursing into itself.
        super.draw(canvas);
    }
}
