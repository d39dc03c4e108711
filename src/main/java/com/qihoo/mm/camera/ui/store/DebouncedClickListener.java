/*
 * Drops any click that arrives less than 500 ms after the last accepted one and passes every other
 * click to onDebouncedClick.
 */
package com.qihoo.mm.camera.ui.store;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long curr = System.currentTimeMillis();
        if (curr - lastClickTime < 500) {
            return;
        }
        lastClickTime = curr;
        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
