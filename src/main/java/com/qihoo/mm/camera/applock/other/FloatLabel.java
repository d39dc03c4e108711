package com.qihoo.mm.camera.applock.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A text field with its label: the layout places the label and the EditText inside it.
 */
public class FloatLabel extends FrameLayout {
    public FloatLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The first EditText inside, or null. */
    public EditText getEditText() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }
}
