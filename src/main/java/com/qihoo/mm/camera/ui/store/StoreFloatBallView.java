/*
 * A FloatBallBase that inflates the store floating-ball layout and adds it as a child when
 * constructed.
 */
package com.qihoo.mm.camera.ui.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.applock.other.FloatBallBase;

public class StoreFloatBallView extends FloatBallBase {

    public StoreFloatBallView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with a null root, so its root layout params are dropped and
        // addView supplies default ones.
        View ball = inflater.inflate(R.layout.new_floatball_store, null);
        addView(ball);
    }
}
