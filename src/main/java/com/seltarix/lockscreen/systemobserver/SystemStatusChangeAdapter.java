/*
 * Gives every SystemStatusChangeListener callback an empty body, so a subclass overrides only the
 * events it needs and the rest are silently ignored.
 */
package com.seltarix.lockscreen.systemobserver;

/**
 * Declared abstract even though nothing is left unimplemented, so it is only usable through a
 * subclass or anonymous class.
 */
public abstract class SystemStatusChangeAdapter implements SystemStatusChangeListener {
    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenOff() {

    }

    @Override
    public void onPowerConnected(SystemStatus systemStatus) {

    }

    @Override
    public void onPowerDisconnected(SystemStatus systemStatus) {

    }

    @Override
    public void onTimeChanged(String time, String date) {

    }

    @Override
    public void onBatteryChanged(SystemStatus systemStatus) {

    }

    @Override
    public void onBluetoothChanged(boolean isEnable) {

    }

    @Override
    public void onPhoneStateChanged() {

    }

    @Override
    public void onPhoneSignalChanged(SystemStatus systemStatus) {

    }

    @Override
    public void onWifiChanged(SystemStatus systemStatus) {

    }
}
