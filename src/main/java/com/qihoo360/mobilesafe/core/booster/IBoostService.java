package com.qihoo360.mobilesafe.core.booster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.qihoo360.mobilesafe.core.callback.BaseProcessCallback;

/**
 * The booster in CoreService (bind action ChannelInfo.CORE_SERVICE_ACTION): scans the running
 * apps and stops the background ones, reporting to the registered callbacks.
 */
public interface IBoostService extends IInterface {
    String DESCRIPTOR = "com.qihoo360.mobilesafe.core.booster.IBoostService";

    void requestBoost(boolean reopen) throws RemoteException;

    void registerCallback(BaseProcessCallback callback) throws RemoteException;

    void unregisterCallback(BaseProcessCallback callback) throws RemoteException;

    void release() throws RemoteException;

    boolean isBoosting() throws RemoteException;

    boolean hasPendingWork() throws RemoteException;

    abstract class Stub extends Binder implements IBoostService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBoostService asInterface(IBinder binder) {
            return binder == null ? null : (IBoostService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
