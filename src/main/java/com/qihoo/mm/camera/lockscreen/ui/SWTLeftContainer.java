/*
 * A FrameLayout that adds no behavior, with constructors for both code and XML inflation.
 */
package com.qihoo.mm.camera.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SWTLeftContainer extends FrameLayout {
    public SWTLeftContainer(Context context) {
        super(context);
    }

    public SWTLeftContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
