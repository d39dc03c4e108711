package com.qihoo.security.library.applock.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The lock engine as the app lock screens see it through the bound service.
 */
public interface IAppLock extends IInterface {
    boolean isAppLocked(String packageName) throws RemoteException;

    void lockApp(String packageName) throws RemoteException;

    void unlockApp(String packageName) throws RemoteException;

    /** Takes the package off the lock list, as unlockApp. */
    void removeApp(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IAppLock {
        static final String DESCRIPTOR = "com.qihoo.security.library.applock.ipc.IAppLock";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The engine runs in the app's own process, so the binder is always the local one. */
        public static IAppLock asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAppLock ? (IAppLock) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
