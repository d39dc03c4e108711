/*
 * Lets a host view draw its own content where RippleEffect chooses.
 */
package com.seltarix.widget.material;

import android.graphics.Canvas;

public interface RippleTarget {
    public void drawContent(Canvas canvas);
}
