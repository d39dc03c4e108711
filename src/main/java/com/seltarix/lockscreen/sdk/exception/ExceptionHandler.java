/*
 * Receives a LockScreenException together with a Context to handle it.
 */
package com.seltarix.lockscreen.sdk.exception;

import android.content.Context;

public interface ExceptionHandler {
    void handle(LockScreenException e , Context context);
}
