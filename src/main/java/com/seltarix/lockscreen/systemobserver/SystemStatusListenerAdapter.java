/*
 * Gives every SystemStatusListener callback an empty body, so a subclass overrides only the events
 * it needs and is registered with SystemStatusObserver like any listener.
 */
package com.seltarix.lockscreen.systemobserver;

/**
 * System status listener adapter
 *
 */
public abstract class SystemStatusListenerAdapter implements SystemStatusListener {
    /**
     * An event a subclass does not override is received and ignored.
     */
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
    public void onScreenOn() {
    }

    @Override
    public void onScreenOff() {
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
