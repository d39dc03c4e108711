package com.qihoo.security.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * CoreService's control interface (bind action com.qihoo.mm.camera.service.INTERNAL_CONTROL):
 * memory state, foreground-app state callbacks and the ongoing notification. The service runs in
 * the app's process, so clients get the service's own binder.
 */
public interface IRemoteService extends IInterface {
    String DESCRIPTOR = "com.qihoo.security.aidl.IRemoteService";

    void checkPermission() throws RemoteException;

    void registerStateCallback(IStateCallback callback, int intervalMs) throws RemoteException;

    void unregisterStateCallback(IStateCallback callback) throws RemoteException;

    int getMemoryPercent() throws RemoteException;

    long getFreeMemoryKb() throws RemoteException;

    void setForcedMemoryPercent(int percent) throws RemoteException;

    void clearForcedMemoryPercent() throws RemoteException;

    void requestRefresh() throws RemoteException;

    void registerStatusCallback(IStatusCallback callback) throws RemoteException;

    void unregisterStatusCallback(IStatusCallback callback) throws RemoteException;

    void setNotifyForeground(boolean foreground) throws RemoteException;

    void onExamStatusChanged(int module, int status) throws RemoteException;

    void onExamStatusAck(int module, int status) throws RemoteException;

    void onReserved() throws RemoteException;

    abstract class ControlStub extends Binder implements IRemoteService {
        public ControlStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteService asInterface(IBinder binder) {
            return binder == null ? null : (IRemoteService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
