package com.qihoo360.mobilesafe.tips;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo.mm.camera.locale.LocaleManager;

/**
 * A tip shown at the top of the screen over another app, such as the store page the app opened:
 * set the title and text once, then show it.
 */
public class TopTipManager {
    private static final TopTipManager instance = new TopTipManager();
    private String tip;

    public static TopTipManager getInstance() {
        return instance;
    }

    public void setTip(Context context, int titleRes, int textRes) {
        LocaleManager locale = LocaleManager.getInstance();
        tip = locale.getString(titleRes) + "\n" + locale.getString(textRes);
    }

    public void show(Context context) {
        if (tip != null) {
            Toast toast = Toast.makeText(context, tip, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }
}
