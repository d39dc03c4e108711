/*
 * Holds a snapshot of device state for the lock screen: a Wi-Fi signal bucket, screen and
 * Bluetooth flags, and a Charge with battery level and charging state. Battery data comes either
 * from an intent handed in by the observer or from querying the sticky battery broadcast directly,
 * and both paths compute the level the same way. Wi-Fi is read on demand from the WifiManager and
 * reduced to one of five enum values. copy gives a deep copy, so callers holding a snapshot do not
 * change the cached instance or its Charge.
 */
package com.seltarix.lockscreen.systemobserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import com.seltarix.lockscreen.util.ContextServices;

/**
 * system status
 *
 */
public final class SystemStatus implements Cloneable {

    /**
     * Number of buckets passed to calculateSignalLevel, so readWifiLevel yields 0 to 3, or -1 when
     * no reading is made.
     */
    private final int wifiLevelCount = 4;
    /**
     * Written by setWifiLevel from the observer's phone-signal path; the SIM check stores 4 or 0
     * here.
     */
    private int wifiLevel = 0;
    /**
     * Stays UNUSABLE until updateWifi runs.
     */
    private SystemStatus.WifiLevelSignalEnum wifiSignal = WifiLevelSignalEnum.WIFI_LEVEL_SIGNAL_UNUSABLE;

    /**
     * screen status
     */
    boolean screenOn = false;
    /**
     * bluetooth status
     */
    boolean bluetoothOn = false;

    /**
     * Created in the constructor; copy swaps in a separate Charge so snapshots don't share it.
     */
    private Charge charge;

    /**
     * constructor
     */
    public SystemStatus() {
        this.charge = new Charge();
    }

    /**
     * return deep copy data
     *
     * @return object
     * @throws CloneNotSupportedException
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * get charge object
     *
     * @return
     */
    public Charge getCharge() {
        // Returns the live Charge, not a copy, so changes made through it affect this status.
        return charge;
    }

    /**
     * update wifi status
     *
     * @param context
     */
    public void updateWifi(Context context) {
        wifiSignal = mapWifiSignal(context);
    }

    /**
     * map android wifi signal level to wifi signal
     *
     * @param context
     * @return wifi signal
     */
    private WifiLevelSignalEnum mapWifiSignal(Context context) {
        // Maps the 0..3 bucket to an enum, highest first: 3 gives MAX and 0 gives WEAK, while -1
        // (Wi-Fi off, no manager or a failed read) falls to default and stays UNUSABLE.
        int linkspeed = readWifiLevel(context);
        WifiLevelSignalEnum wifiLevelSignal = WifiLevelSignalEnum.WIFI_LEVEL_SIGNAL_UNUSABLE;
        switch (linkspeed) {
            case 3:
                wifiLevelSignal = WifiLevelSignalEnum.WIFI_LEVEL_SIGNAL_MAX;
                break;

            case 2:
                wifiLevelSignal = WifiLevelSignalEnum.WIFI_LEVEL_SIGNAL_GOOD;
                break;

            case 1:
                wifiLevelSignal = WifiLevelSignalEnum.WIFI_LEVEL_SIGNAL_NOT_GOOD;
                break;

            case 0:
                wifiLevelSignal = WifiLevelSignalEnum.WIFI_LEVEL_SIGNAL_WEAK;
                break;

            default:
                break;
        }

        return wifiLevelSignal;

    }

    /**
     * get wifi level
     *
     * @param context
     * @return wifi signal: -1~3
     */
    private int readWifiLevel(Context context) {
        // -1 is kept when any step throws, since the exception is swallowed.
        int level = -1;
        try {
            WifiManager wifiManager = (WifiManager) ContextServices.getAppSystemService(context,
                    Context.WIFI_SERVICE);

            // When Wi-Fi is disabled or no manager is available, no reading is taken and -1 is
            // returned.
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // The RSSI is bucketed into wifiLevelCount (4) levels, so the strongest signals
                // give 3 and the weakest give 0.
                level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(),
                        wifiLevelCount);
            }
        } catch (Exception e2) {
        }
        return level;

    }

    /**
     * update wifi level
     *
     * @param level
     */
    void setWifiLevel(int level) {
        wifiLevel = level;
    }

    /**
     * get battery charge
     *
     * @param context
     */
    public void updateBattery(Context context) {
        Intent intent = null;
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // The receiver does nothing; registering it is only a way to obtain the sticky
            // ACTION_BATTERY_CHANGED intent, which registerReceiver returns immediately.
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };
            intent = context.registerReceiver(receiver, filter);
            // Unregistered straight away because only the returned sticky intent is needed; any
            // failure leaves intent null and the Charge unchanged.
            context.unregisterReceiver(receiver);
        } catch (Throwable t) {
        }
        if (intent != null) {
            parseBatteryIntent(intent);
        }
    }

    /**
     * update data by join battery intent
     *
     * @param intent
     */
    void updateBatteryFromIntent(Intent intent) {
        // Used by the observer with the broadcast's own intent, so no extra registration is
        // needed.
        parseBatteryIntent(intent);
    }

    /**
     * update battery charge
     *
     * @param intent
     */
    private void parseBatteryIntent(Intent intent) {
        // 0.5 is the fallback level when level/scale falls outside 0..1.
        float baterrypower = 0.5f;
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fraction of full charge: level 45 with scale 100 gives 0.45. A missing level with a
        // valid scale, e.g. -1/100, is negative, fails the range check and leaves 0.5.
        float newValue = (float) level / scale;
        // out-of-range values keep the default level
        if (!(newValue < 0) && !(newValue > 1)) {
            baterrypower = newValue;
        }

        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging;
        isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        // A full battery counts as charging alongside the charging status.
        isCharging = isCharging || status == BatteryManager.BATTERY_STATUS_FULL;

        Charge.ChargingType chargingType = null;
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Only USB and AC are mapped; any other plug value, including -1 when the extra is absent,
        // leaves the type null.
        if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
            chargingType = Charge.ChargingType.USB;
        } else if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
            chargingType = Charge.ChargingType.AC;
        }

        // Being plugged into USB or AC marks it as charging even when the status says otherwise,
        // e.g. a discharging status with an AC plug gives true.
        isCharging = isCharging || chargingType != null;
        charge.setCharging(isCharging);
        charge.setChargingType(chargingType);
        charge.setLevel(baterrypower);

    }

    /**
     * flush battery level
     *
     * @param context
     */
    public void refreshBatteryLevel(Context context) {
        // Passing a null receiver only returns the current sticky battery intent without
        // registering anything, so nothing needs unregistering.
        Intent intent = context.registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            float baterrypower = 0.5f;
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            float newValue = (float) level / scale;
            // out-of-range values keep the default level
            if (!(newValue < 0) && !(newValue > 1)) {
                baterrypower = newValue;
            }

            // Only the level is refreshed; the charging flag and type keep their previous values.
            charge.updateLevel(baterrypower);

        }
    }

    /**
     * toString
     *
     * @return
     */
    @Override
    public String toString() {
        return "SystemStatus{" + "isScreenOn=" + screenOn + ", charge=" + charge + '}';
    }

    /**
     *
     * @return a system status's deep copy
     */
    protected SystemStatus copy() {
        SystemStatus copy;
        try {
            copy = (SystemStatus) super.clone();
            // super.clone copies fields shallowly, so the Charge is copied separately to keep
            // snapshots independent of the cached one.
            copy.charge = charge.copy();
        } catch (CloneNotSupportedException e) {
            copy = null;
        }
        return copy;
    }

    public enum WifiLevelSignalEnum {
        WIFI_LEVEL_SIGNAL_MAX,
        WIFI_LEVEL_SIGNAL_GOOD,
        WIFI_LEVEL_SIGNAL_NOT_GOOD,
        WIFI_LEVEL_SIGNAL_WEAK,
        WIFI_LEVEL_SIGNAL_UNUSABLE
    }
}
