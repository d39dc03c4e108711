/*
 * A CompoundLayout that, like a radio button, can only be turned on by toggle: once it is checked,
 * toggling leaves it checked, so it is unchecked through setChecked(false), for example by its
 * group.
 */
package com.qihoo.mm.camera.widget.compoundlayout;

import android.content.Context;
import android.util.AttributeSet;

public class RadioLayout extends CompoundLayout {
    public RadioLayout(Context context) {
        super(context);
    }

    public RadioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void toggle() {
        if (!isChecked()) {
            super.toggle();
        }
    }
}
