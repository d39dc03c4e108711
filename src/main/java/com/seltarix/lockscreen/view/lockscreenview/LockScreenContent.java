package com.seltarix.lockscreen.view.lockscreenview;

import android.view.View;

import com.seltarix.lockscreen.systemobserver.SystemStatus;

/**
 * The view shown on the lock screen, told when it is shown and hidden and when the screen turns on
 * and off.
 */
public interface LockScreenContent {
    /** The view the lock screen wallpaper is drawn on; set before the view is shown. */
    void setWallpaperView(View view);

    void onLockShown(View view, SystemStatus systemStatus);

    void onLockHidden(SystemStatus systemStatus);

    void onScreenOn();

    void onScreenOff();
}
