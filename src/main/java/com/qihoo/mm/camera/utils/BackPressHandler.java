package com.qihoo.mm.camera.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

import com.qihoo.mm.camera.R;

/**
 * Back on the home screen: the first press only asks for a second one, and a second press within
 * two seconds lets the screen close.
 */
public class BackPressHandler {
    private static final long EXIT_INTERVAL_MILLIS = 2000;

    private Activity activity;
    private long lastPressTime = -EXIT_INTERVAL_MILLIS;
    private Toast toast;

    public BackPressHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return true when the press is consumed (the first of two), false when the screen may close
     */
    public boolean handleBackPress() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastPressTime < EXIT_INTERVAL_MILLIS) {
            if (toast != null) {
                toast.cancel();
            }
            return false;
        }
        lastPressTime = now;
        if (activity != null) {
            toast = Toast.makeText(activity, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT);
            toast.show();
        }
        return true;
    }

    public void release() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        activity = null;
    }
}
