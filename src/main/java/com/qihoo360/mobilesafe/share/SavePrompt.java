package com.qihoo360.mobilesafe.share;

import android.app.Activity;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.ToastHelper;

/** Tells the user that the picture has been saved to the album. */
public final class SavePrompt {

    public static void show(Activity activity) {
        if (!activity.isFinishing()) {
            ToastHelper.getInstance().show(R.string.saved);
        }
    }
}
