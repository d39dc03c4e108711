package com.qihoo.mm.camera.applock.eventbus;

/** What happened on the passcode screen. */
public enum PasscodeEvent {
    SET_SUECESS,
    MODIFY,
    UNLOCK,
    EXIT
}
