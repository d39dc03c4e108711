package com.qihoo.mm.camera.lockscreen.ui;

import android.content.Context;

import com.qihoo360.mobilesafe.util.ScreenUtil;

/** The side margin of the cards that slide on the lock screen: 16dp on this screen's density. */
public class SlideMarginHelper {
    private static SlideMarginHelper instance;
    private final int horizontalMargin;

    private SlideMarginHelper(Context context) {
        horizontalMargin = ScreenUtil.dpToPx(context, 16f);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new SlideMarginHelper(context.getApplicationContext());
        }
    }

    public static SlideMarginHelper getInstance() {
        return instance;
    }

    public int getHorizontalMargin() {
        return horizontalMargin;
    }
}
