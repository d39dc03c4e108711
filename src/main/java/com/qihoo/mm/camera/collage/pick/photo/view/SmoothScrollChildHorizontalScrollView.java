/*
 * Adds a method to HorizontalScrollView that scrolls smoothly just far enough to bring a given
 * descendant fully on screen.
 */
package com.qihoo.mm.camera.collage.pick.photo.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class SmoothScrollChildHorizontalScrollView extends HorizontalScrollView {

    public SmoothScrollChildHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SmoothScrollChildHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothScrollChildHorizontalScrollView(Context context) {
        super(context);
    }

    /**
     * A single rect is reused across calls instead of allocating one for each scroll.
     */
    private final Rect visibleRect = new Rect();

    public void smoothScrollToView(View child) {
        child.getDrawingRect(visibleRect);
        // The child's own drawing rect is mapped into this view's coordinates, which the delta
        // computation needs. A delta of zero means the child is already visible, so no scroll
        // starts.
        offsetDescendantRectToMyCoords(child, visibleRect);
        int left = computeScrollDeltaToGetChildRectOnScreen(visibleRect);
        if (left != 0) {
            smoothScrollBy(left, 0);
        }
    }
}
