/*
 * Declares callbacks for screen, power, clock, battery, Bluetooth, phone and Wi-Fi changes; most
 * hand over a SystemStatus, while the clock event passes ready-made time and date strings.
 */
package com.seltarix.lockscreen.systemobserver;

public interface SystemStatusChangeListener {

    void onScreenOn();

    void onScreenOff();

    void onPowerConnected(SystemStatus systemStatus);

    void onPowerDisconnected(SystemStatus systemStatus);

    void onTimeChanged(String time, String date);

    void onBatteryChanged(SystemStatus systemStatus);

    void onBluetoothChanged(boolean isEnable);

    void onPhoneStateChanged();

    void onPhoneSignalChanged(SystemStatus systemStatus);

    void onWifiChanged(SystemStatus systemStatus);
}
