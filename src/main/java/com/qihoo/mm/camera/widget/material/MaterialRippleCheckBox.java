/*
 * Preference checkbox whose touch, size, click listener and drawing all pass through a
 * RippleEffect helper. The helper decides the touch result from the superclass's own result and
 * the enabled state. It holds the click listener, and it draws the checkbox by calling back into
 * drawContent. Only the two-argument constructor exists, so the helper always gets a zero style
 * attribute.
 */
package com.qihoo.mm.camera.widget.material;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.seltarix.widget.material.RippleEffect;
import com.seltarix.widget.material.RippleTarget;
import com.qihoo.mm.camera.widget.CheckBoxPreference;

public class MaterialRippleCheckBox extends CheckBoxPreference implements RippleTarget {

    private RippleEffect rippleHelper = null;

    public MaterialRippleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        rippleHelper = new RippleEffect();
        int defStyleAttr = 0; // no style
        rippleHelper.init(context, attrs, defStyleAttr, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the touch first so checking still works. The helper then returns
        // the final result.
        return rippleHelper.onTouchEvent(event, super.onTouchEvent(event), isEnabled());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rippleHelper.setBounds(w, h, oldw, oldh);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener is not passed on to the superclass.
        rippleHelper.setOnClickListener(l);
    }

    @Override
    public boolean isInEditMode() {
        return false; // always reported as not in edit mode
    }

    @Override
    public void draw(Canvas canvas) {
        // All drawing goes through the helper, and drawContent draws the checkbox itself.
        rippleHelper.draw(canvas);
    }

    @Override
    public void drawContent(Canvas canvas) {
        // super.draw is used so the call does not return to the helper's draw.
        super.draw(canvas);
    }
}
