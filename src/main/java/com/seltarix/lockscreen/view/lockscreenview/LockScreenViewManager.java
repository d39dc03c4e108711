package com.seltarix.lockscreen.view.lockscreenview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.seltarix.lockscreen.R;
import com.seltarix.lockscreen.systemobserver.SystemStatus;
import com.seltarix.lockscreen.systemobserver.SystemStatusListener;
import com.seltarix.lockscreen.systemobserver.SystemStatusObserver;

import java.lang.ref.WeakReference;

/**
 * Builds the lock screen's content (layout lock_screen_content) and keeps the one shown told of its
 * life and of the screen turning on and off.
 */
public enum LockScreenViewManager implements SystemStatusListener {
    getInstance;

    private WeakReference<View> shown;

    /** The content is shown inside a LockScreenRootView, which slides away to unlock. */
    public boolean isRemoveRootView() {
        return false;
    }

    public View buildScreenLockView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.lock_screen_content, null);
    }

    public void onLockScreenViewCreate(Context context, View view) {
        shown = new WeakReference<>(view);
        if (view instanceof LockScreenContent) {
            ((LockScreenContent) view).setWallpaperView(view);
            ((LockScreenContent) view).onLockShown(view, SystemStatusObserver.getInstance.getSystemStatus());
        }
    }

    public void onScreenLockViewDestroy(Context context, View view) {
        if (view instanceof LockScreenContent) {
            ((LockScreenContent) view).onLockHidden(SystemStatusObserver.getInstance.getSystemStatus());
        }
        if (shown != null && shown.get() == view) {
            shown = null;
        }
    }

    private LockScreenContent content() {
        View view = shown == null ? null : shown.get();
        return view instanceof LockScreenContent ? (LockScreenContent) view : null;
    }

    @Override
    public void onScreenOn() {
        if (content() != null) {
            content().onScreenOn();
        }
    }

    @Override
    public void onScreenOff() {
        if (content() != null) {
            content().onScreenOff();
        }
    }

    @Override
    public void onBatteryChanged(SystemStatus status) {
    }

    @Override
    public void onWifiChanged(SystemStatus status) {
    }

    @Override
    public void onTimeChanged(String time, String date) {
    }

    @Override
    public void onPowerDisconnected(SystemStatus status) {
    }

    @Override
    public void onPowerConnected(SystemStatus status) {
    }

    @Override
    public void onPhoneStateChanged() {
    }

    @Override
    public void onPhoneSignalChanged(SystemStatus systemStatus) {
    }

    @Override
    public void onBluetoothChanged(boolean bluetoothOn) {
    }
}
