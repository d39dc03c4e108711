package com.qihoo.mm.camera.applock.eventbus;

/** A new passcode was entered twice in the first-time setup; type 1 pattern, 2 PIN. */
public class PasscodeSetEvent {
    public String passcode;
    public int type;
}
