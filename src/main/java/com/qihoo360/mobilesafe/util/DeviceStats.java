package com.qihoo360.mobilesafe.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The device's battery temperature, from the last battery broadcast.
 */
public class DeviceStats {
    /** Degrees Celsius; 0 when the system has not told it. */
    public static int getTemperature() {
        Intent battery = AppContextHolder.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null ? battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10 : 0;
    }
}
