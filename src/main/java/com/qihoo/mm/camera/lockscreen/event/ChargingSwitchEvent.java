package com.qihoo.mm.camera.lockscreen.event;

/** The charging settings changed: whether smart lock and smart boost are now on. */
public class ChargingSwitchEvent {
    public final boolean smartLockEnabled;
    public final boolean smartBoostEnabled;

    public ChargingSwitchEvent(boolean smartLockEnabled, boolean smartBoostEnabled) {
        this.smartLockEnabled = smartLockEnabled;
        this.smartBoostEnabled = smartBoostEnabled;
    }
}
