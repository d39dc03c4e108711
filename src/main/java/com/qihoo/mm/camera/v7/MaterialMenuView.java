package com.qihoo.mm.camera.v7;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The menu/back button at the left of a title bar.
 */
public class MaterialMenuView extends ImageView {
    private final MaterialMenuDrawable drawable;

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawable = new MaterialMenuDrawable(context.getResources().getDisplayMetrics().density);
        setImageDrawable(drawable);
    }

    public void setState(MaterialMenuDrawable.IconState state) {
        drawable.setIconState(state);
    }

}
