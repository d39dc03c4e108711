package com.seltarix.lockscreen.systemobserver;

/**
 * System status listener interface
 *
 */
public interface SystemStatusListener {
    /**
     * battery charge changed listener
     * @param status
     */
    void onBatteryChanged(SystemStatus status);

    /**
     * wifi changed listener
     * @param status
     */
    void onWifiChanged(SystemStatus status);

    /**
     * time changed listener
     * @param time
     * @param date
     */
    void onTimeChanged(String time, String date);

    /**
     * power disconnect listener
     * @param status
     */
    void onPowerDisconnected(SystemStatus status);

    /**
     * power connected listener
     * @param status
     */
    void onPowerConnected(SystemStatus status);

    /**
     * screen on listener
     */
    void onScreenOn();

    /**
     * screen off listener
     */
    void onScreenOff();

    /**
     * phone status changed listener
     */
    void onPhoneStateChanged();

    /**
     * phone signal changed listener
     * @param systemStatus
     */
    void onPhoneSignalChanged(SystemStatus systemStatus);

    /**
     * bluetooth status changed listener
     * @param bluetoothOn
     */
    void onBluetoothChanged(boolean bluetoothOn);
}
