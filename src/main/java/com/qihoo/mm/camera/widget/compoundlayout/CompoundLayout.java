package com.qihoo.mm.camera.widget.compoundlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * A layout that checks like a compound button: a click toggles it, its children are selected
 * while it is checked, and a change is told to the group's listener and then to the user's.
 */
public class CompoundLayout extends FrameLayout implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CompoundLayout layout, boolean isChecked);
    }

    public interface CompoundLayoutListener {
        void onCheckedChanged(CompoundLayout layout, boolean isChecked);
    }

    private boolean checked;
    private boolean broadcasting;
    private CompoundLayoutListener widgetListener;
    private OnCheckedChangeListener checkedChangeListener;

    public CompoundLayout(Context context) {
        this(context, null);
    }

    public CompoundLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompoundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(checked);
        }
        // A listener that changes the state again does not get a nested call.
        if (broadcasting) {
            return;
        }
        broadcasting = true;
        if (widgetListener != null) {
            widgetListener.onCheckedChanged(this, checked);
        }
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, checked);
        }
        broadcasting = false;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    void setOnCheckedChangeWidgetListener(CompoundLayoutListener listener) {
        widgetListener = listener;
    }
}
