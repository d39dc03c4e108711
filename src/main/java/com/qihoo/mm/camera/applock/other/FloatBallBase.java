package com.qihoo.mm.camera.applock.other;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A floating ball: the frame that a ball's content view sits in.
 */
public class FloatBallBase extends FrameLayout {
    public FloatBallBase(Context context) {
        super(context);
    }
}
