package com.qihoo.mm.camera.notify;

import android.content.Context;
import android.content.res.Configuration;

import com.qihoo.mm.camera.ui.weather.HeadsUpManager;

/**
 * The floating weather heads-ups (ids 4130 and 4131): not shown in landscape, removed when the
 * notification is handled elsewhere.
 */
public class HeadsUpNotifier {
    private static final HeadsUpNotifier instance = new HeadsUpNotifier();

    public static HeadsUpNotifier getInstance() {
        return instance;
    }

    public boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void dismiss() {
        HeadsUpManager.postDismiss(4130);
        HeadsUpManager.postDismiss(4131);
    }
}
