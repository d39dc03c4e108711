package com.qihoo.mm.camera.applock.eventbus;

/** The result of a passcode recovery check. */
public class ValidationEvent {
    public enum ValidationType {EMAIL, QUESTION}

    public enum Result {SUCC, FAIL}

    public final ValidationType type;
    public final Result result;

    public ValidationEvent(ValidationType type, Result result) {
        this.type = type;
        this.result = result;
    }
}
