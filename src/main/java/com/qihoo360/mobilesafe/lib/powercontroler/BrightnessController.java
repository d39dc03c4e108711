package com.qihoo360.mobilesafe.lib.powercontroler;

import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sets the screen brightness (0-255): stores it as the system setting where the app may write
 * settings, and applies it through the window that asks, which makes the system take it at once.
 */
public class BrightnessController {
    private static BrightnessController instance;
    private final Context context;

    private BrightnessController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BrightnessController getInstance(Context context) {
        if (instance == null) {
            instance = new BrightnessController(context);
        }
        return instance;
    }

    public void setBrightness(Window window, int level) {
        level = Math.max(1, Math.min(255, level));
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level);
        } catch (RuntimeException ignored) {
            // no permission to write settings: the window alone carries it
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = level / 255f;
        window.setAttributes(params);
    }
}
