/*
 * A FrameLayout that adds no behavior and offers only the XML-inflation constructor.
 */
package com.qihoo.mm.camera.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SWTRightContainer extends FrameLayout {
    public SWTRightContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
