/*
 * An image view built on RatioImageView whose three constructors chain to the three-argument one,
 * passing null attributes and style 0 when those are not given; it adds no behaviour of its own.
 */
package com.qihoo.mm.camera.widget.ImageView;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo.mm.camera.widget.RatioImageView;

public class RemoteImageView extends RatioImageView {

    public RemoteImageView(Context context) {
        this(context, null);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemoteImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
        }
    }
}
