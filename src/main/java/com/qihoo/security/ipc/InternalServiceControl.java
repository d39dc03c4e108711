package com.qihoo.security.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The security service's control interface, as ProcessBooster holds it while connected.
 */
public interface InternalServiceControl extends IInterface {
    String DESCRIPTOR = "com.qihoo.security.ipc.InternalServiceControl";

    abstract class Stub extends Binder implements InternalServiceControl {
        public static InternalServiceControl asInterface(IBinder binder) {
            return binder == null ? null : (InternalServiceControl) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
