package com.qihoo.mm.camera.widget.filterpanel;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Redraws a changed element in place, without the cross-fade, so a new selection does not
 * flicker.
 */
public class FilterItemAnimator extends DefaultItemAnimator {
    public FilterItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
