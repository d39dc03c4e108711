package com.qihoo.mm.camera.applock.other;

import android.content.Context;

import com.qihoo360.mobilesafe.share.SharedPrefs;

/**
 * Keeps when a floating ball was last shown (pref key_float_ball_show_time).
 */
public class FloatBallManager {
    private final Context context;

    private FloatBallManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FloatBallManager with(Context context) {
        return new FloatBallManager(context);
    }

    public void show() {
        SharedPrefs.putLong(context, "key_float_ball_show_time", System.currentTimeMillis());
    }
}
