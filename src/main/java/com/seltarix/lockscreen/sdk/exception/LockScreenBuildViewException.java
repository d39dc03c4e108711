/*
 * A concrete, checked LockScreenException whose four constructors pass the message and cause
 * straight to the parent, so it can be thrown where the abstract base cannot.
 */
package com.seltarix.lockscreen.sdk.exception;

public class LockScreenBuildViewException extends LockScreenException {
    public LockScreenBuildViewException() {
        super();
    }

    public LockScreenBuildViewException(String message) {
        super(message);
    }

    public LockScreenBuildViewException(String message, Throwable cause) {
        super(message, cause);
    }

    public LockScreenBuildViewException(Throwable cause) {
        super(cause);
    }
}
