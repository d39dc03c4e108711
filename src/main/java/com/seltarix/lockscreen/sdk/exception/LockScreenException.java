/*
 * Abstract checked base for lock screen errors. It extends Exception, so callers must catch or
 * declare it, and subclasses supply the concrete type.
 */
package com.seltarix.lockscreen.sdk.exception;

public abstract class LockScreenException extends Exception{
    public LockScreenException() {
        super();
    }

    public LockScreenException(String message) {
        super(message);
    }

    public LockScreenException(String message, Throwable cause) {
        super(message, cause);
    }

    public LockScreenException(Throwable cause) {
        super(cause);
    }
}
