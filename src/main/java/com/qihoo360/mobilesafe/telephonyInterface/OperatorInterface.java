package com.qihoo360.mobilesafe.telephonyInterface;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's operator: passes the call states of the SIM to DualPhoneStateListeners.
 */
public class OperatorInterface {
    private static OperatorInterface instance;
    private final TelephonyManager telephonyManager;
    private final Map<DualPhoneStateListener, PhoneStateListener> listeners = new HashMap<>();

    private OperatorInterface(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static synchronized OperatorInterface getDefault(Context context) {
        if (instance == null) {
            instance = new OperatorInterface(context.getApplicationContext());
        }
        return instance;
    }

    /** Listens with the PhoneStateListener.LISTEN_* events; LISTEN_NONE stops. */
    @SuppressWarnings("deprecation")
    public synchronized void listen(final DualPhoneStateListener listener, int events) {
        PhoneStateListener platform = listeners.get(listener);
        if (platform == null) {
            platform = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    listener.onCallStateChanged(state, phoneNumber, 0);
                }
            };
            listeners.put(listener, platform);
        }
        telephonyManager.listen(platform, events);
        if (events == PhoneStateListener.LISTEN_NONE) {
            listeners.remove(listener);
        }
    }
}
