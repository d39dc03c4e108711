/*
 * Process-wide singleton that listens for system broadcasts relevant to a lock screen and fans
 * them out to registered SystemStatusListener instances. startObserve seeds screen and Bluetooth
 * state and registers one BroadcastReceiver for battery, power, screen, time tick, user present,
 * Bluetooth, phone, Wi-Fi and SIM actions. On Android M and later it also registers a
 * signal-strength listener. Each broadcast first updates the cached SystemStatus and then calls
 * the matching listener method, passing a fresh deep copy from getSystemStatus wherever a status
 * is passed. stopObserve undoes both registrations, and startObserve calls it first, so repeated
 * starts do not register twice.
 */
package com.seltarix.lockscreen.systemobserver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.seltarix.lockscreen.sdk.UnLockTaskExecutor;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * status observer
 */
public enum SystemStatusObserver {
    /**
     * The single enum constant is the instance, created once by the JVM.
     */
    getInstance;

    public static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";

    private static final String ACTION_CONFIGURED_NETWORKS_CHANGED = "android.net.wifi.CONFIGURED_NETWORKS_CHANGE";

    /**
     * Set by startObserve and cleared by stopObserve, which uses it to decide whether there is
     * anything to unregister.
     */
    private Context context;

    /**
     * system status
     */
    private SystemStatus systemStatus = new SystemStatus(); // 缓存最近的信息

    /**
     * Copy-on-write set: duplicates are ignored, and each dispatch loop iterates a snapshot, so
     * listeners added or removed from inside a callback don't disturb the loop in progress.
     */
    private Set<SystemStatusListener> listeners = new CopyOnWriteArraySet<SystemStatusListener>();

    /**
     * Non-null only while a signal-strength listener is registered on Android M and later.
     */
    private PhoneStateListener phoneStateListener;

    /**
     * listen system status
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and empty actions are dropped before the switch.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                case Intent.ACTION_BATTERY_CHANGED:
                    dispatchBatteryChanged(intent);
                    break;

                case Intent.ACTION_USER_PRESENT:
                    // User present only triggers the executor; no listener callback is made.
                    unlockAndLoaded();
                    break;

                case Intent.ACTION_POWER_CONNECTED:
                    dispatchPowerConnected(context);
                    break;

                case Intent.ACTION_POWER_DISCONNECTED:
                    dispatchPowerDisconnected(context);
                    break;

                case Intent.ACTION_SCREEN_ON:
                    dispatchScreenOn();
                    break;

                case Intent.ACTION_SCREEN_OFF:
                    dispatchScreenOff();
                    break;

                case Intent.ACTION_TIME_TICK:
                    dispatchTimeChanged(context);
                    break;

                case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                    dispatchPhoneStateChanged();
                    break;

                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    dispatchBluetoothChanged(intent);
                    break;

                // All three Wi-Fi actions lead to the same fresh read of the Wi-Fi level.
                case WifiManager.RSSI_CHANGED_ACTION:
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                case ACTION_CONFIGURED_NETWORKS_CHANGED:
                    dispatchWifiChanged(context);
                    break;

                case ACTION_SIM_STATE_CHANGED:
                    updateSimState(context);
                    break;

                default:
                    break;

            }
        }

    };

    /**
     * if exist SIM Card
     *
     * @param context
     */
    private void updateSimState(Context context) {
        // Checks SIM state only, not signal strength: a present SIM reports level 4 and an absent
        // or unknown one reports 0, stored through the same path as real signal levels.
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        if (simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN) {
            dispatchPhoneSignal(4);
        } else {
            dispatchPhoneSignal(0);
        }
    }


    /**
     * unlock observer event
     */
    private void unlockAndLoaded() {
        UnLockTaskExecutor.getInstance.execute();
    }

    /**
     * brocast battery status changed, brocast change listener
     *
     * @param intent
     */
    private void dispatchBatteryChanged(Intent intent) {
        // The status is updated before listeners run, so each copy they receive reflects this
        // broadcast.
        systemStatus.updateBatteryFromIntent(intent);
        if (listeners != null && !listeners.isEmpty()) {
            for (SystemStatusListener listener : listeners) {
                // getSystemStatus is called per listener, so each listener gets its own copy and
                // changes made by one do not reach the others.
                listener.onBatteryChanged(getSystemStatus());
            }
        }
    }

    /**
     * brocast bluetooth status changed, brocast change listener
     *
     * @param intent
     */
    private void dispatchBluetoothChanged(Intent intent) {
        // ERROR is the fallback when the extra is absent, and it lands in the default branch.
        int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.ERROR);

        switch (newState) {
            case BluetoothAdapter.STATE_ON:
                systemStatus.bluetoothOn = true;
                break;

            case BluetoothAdapter.STATE_OFF:
                systemStatus.bluetoothOn = false;
                break;

            default:
                // 非稳定状态，认为是关闭的
                systemStatus.bluetoothOn = false;
                break;
        }
        if (listeners != null && !listeners.isEmpty()) {
            for (SystemStatusListener listener : listeners) {
                listener.onBluetoothChanged(systemStatus.bluetoothOn);
            }
        }
    }

    /**
     * brocast wifi status changed, brocast change listener
     *
     * @param context
     */
    private void dispatchWifiChanged(Context context) {
        // The Wi-Fi level is read fresh from WifiManager rather than from the intent.
        systemStatus.updateWifi(context);
        if (listeners != null && !listeners.isEmpty()) {
            for (SystemStatusListener listener : listeners) {
                listener.onWifiChanged(getSystemStatus());
            }
        }
    }

    /**
     * brocast time status changed, brocast change listener
     *
     * @param context
     */
    private void dispatchTimeChanged(Context context) {
        if (listeners != null && !listeners.isEmpty()) {
            // Formatting happens only when there are listeners, and both strings may be empty if
            // formatting fails.
            String[] time = TimeFormatter.formatTimes(context);
            for (SystemStatusListener listener : listeners) {
                listener.onTimeChanged(time[0], time[1]);
            }
        }
    }

    /**
     * brocast power status changed, brocast change listener
     *
     * @param context
     */
    private void dispatchPowerDisconnected(Context context) {
        // The power intent itself is not parsed; battery state is re-read from the sticky battery
        // broadcast before listeners are notified.
        systemStatus.updateBattery(context);
        if (listeners != null && !listeners.isEmpty()) {
            for (SystemStatusListener listener : listeners) {
                listener.onPowerDisconnected(getSystemStatus());
            }
        }
    }

    /**
     * brocast power status changed, brocast change listener
     *
     * @param context
     */
    private void dispatchPowerConnected(Context context) {
        systemStatus.updateBattery(context);
        if (listeners != null && !listeners.isEmpty()) {
            for (SystemStatusListener listener : listeners) {
                listener.onPowerConnected(getSystemStatus());
            }
        }
    }

    /**
     * brocast screen on, brocast change listener
     */
    private void dispatchScreenOn() {
        // The cached flag is updated first, so a getSystemStatus call from inside the callback
        // sees the new value.
        systemStatus.screenOn = true;
        if (listeners != null && !listeners.isEmpty()) {
            for (SystemStatusListener listener : listeners) {
                listener.onScreenOn();
            }
        }
    }

    /**
     * brocast screen off, brocast change listener
     */
    private void dispatchScreenOff() {
        systemStatus.screenOn = false;
        if (listeners != null && !listeners.isEmpty()) {
            for (SystemStatusListener listener : listeners) {
                listener.onScreenOff();
            }
        }
    }

    /**
     * brocast phone status, brocast change listener
     */
    private void dispatchPhoneStateChanged() {
        if (listeners != null && !listeners.isEmpty()) {
            for (SystemStatusListener listener : listeners) {
                listener.onPhoneStateChanged();
            }
        }
    }

    /**
     * brocast phone signal, brocast change listener
     *
     * @param singleStrength
     */
    private void dispatchPhoneSignal(int singleStrength) {
        // Values range from 0 to 4, coming from SignalStrength.getLevel or from the SIM check.
        systemStatus.setWifiLevel(singleStrength);
        if (listeners != null && !listeners.isEmpty()) {
            for (SystemStatusListener listener : listeners) {
                listener.onPhoneSignalChanged(getSystemStatus());
            }
        }
    }

    /**
     * register listener
     */
    public void startObserve(Context context) {
        // Stopping first prevents a second registration of statusReceiver when startObserve is
        // called again.
        stopObserve();
        // Screen and Bluetooth state are read now because the receiver only reports later changes;
        // without an adapter, bluetoothOn keeps its earlier value.
        systemStatus.screenOn = ((PowerManager)
                context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            systemStatus.bluetoothOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
        }

        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_TIME_TICK);

        filter.addAction(Intent.ACTION_USER_PRESENT);

        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ACTION_CONFIGURED_NETWORKS_CHANGED);
        filter.addAction(ACTION_SIM_STATE_CHANGED);

        // statusReceiver is the same object on every start, which is what lets stopObserve
        // unregister it.
        this.context.registerReceiver(statusReceiver, filter);

        registerPhoneSignalListener(context);
    }

    private void registerPhoneSignalListener(Context context) {
        // SignalStrength.getLevel needs API 23, so older devices get a single SIM-presence check
        // instead of continuous updates.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            updateSimState(context);
            return;
        }

        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {

            @Override
            public void onSignalStrengthsChanged(SignalStrength strengths) {
                super.onSignalStrengthsChanged(strengths);
                // A missing or unknown SIM reports 0 regardless of the strength values.
                int simState = telephonyManager.getSimState();
                if (simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        dispatchPhoneSignal(strengths.getLevel());
                    }
                } else {
                    dispatchPhoneSignal(0);
                }
            }

        };
        // The listener is kept in a field so stopObserve can pass it again with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * unregister listener
     */
    public void stopObserve() {
        if (context != null && phoneStateListener != null) {
            ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        // Unregistering a receiver that isn't registered throws; the exception is swallowed so
        // stopObserve can run before any start.
        try {
            if (context != null) {
                context.unregisterReceiver(statusReceiver);
            }
        } catch (Exception e) {
        }
        context = null;
    }

    /**
     * add multi listener(SystemStatusListener instance)
     *
     * @param lListener
     */
    public void addSystemStatusChangeListener(SystemStatusListener... lListener) {
        // Null or empty varargs are ignored, and a listener already present is not added twice.
        if (lListener != null && lListener.length > 0) {
            Collections.addAll(listeners, lListener);
        }

    }

    /**
     * remove multi listener(SystemStatusListener instance)
     *
     * @param lListener
     */
    public void removeSystemStatusChangeListener(SystemStatusListener... lListener) {
        // Removing a listener that was never added has no effect.
        if (lListener != null && lListener.length > 0) {
            for (SystemStatusListener listener : lListener) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * get system status object
     *
     * @return a system status's deep copy
     */
    public SystemStatus getSystemStatus() {
        // Returns a deep copy, so callers can read or change it without touching the cached state.
        return systemStatus.copy();
    }

}
