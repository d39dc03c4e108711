// Stand-in for the Appnext SDK: only the members this app calls; no network ad is requested or shown.
package com.appnext.nativeads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
