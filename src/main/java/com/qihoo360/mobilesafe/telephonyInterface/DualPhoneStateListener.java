package com.qihoo360.mobilesafe.telephonyInterface;

/**
 * A call state listener that also tells the SIM slot of the call (0 on single-SIM phones).
 */
public abstract class DualPhoneStateListener {
    public abstract void onCallStateChanged(int state, String incomingNumber, int slotId);
}
