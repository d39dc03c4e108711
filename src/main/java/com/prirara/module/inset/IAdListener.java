package com.prirara.module.inset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the callbacks the ad service makes to a client, per slot: loaded, error,
 * displayed, clicked, closed. Calls are one-way, so the service never waits on a client.
 */
public interface IAdListener extends IInterface {
    void onAdLoaded(int slotId) throws RemoteException;

    void onError(int slotId) throws RemoteException;

    void onAdDisplayed(int slotId) throws RemoteException;

    void onAdClicked(int slotId) throws RemoteException;

    void onAdClosed(int slotId) throws RemoteException;

    abstract class Stub extends Binder implements IAdListener {
        private static final String DESCRIPTOR = "com.prirara.module.inset.IAdListener";
        static final int TRANSACTION_onAdLoaded = 1;
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onAdDisplayed = 3;
        static final int TRANSACTION_onAdClicked = 4;
        static final int TRANSACTION_onAdClosed = 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAdListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAdListener) {
                return (IAdListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_onAdLoaded || code > TRANSACTION_onAdClosed) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int slotId = data.readInt();
            switch (code) {
                case TRANSACTION_onAdLoaded:
                    onAdLoaded(slotId);
                    break;
                case TRANSACTION_onError:
                    onError(slotId);
                    break;
                case TRANSACTION_onAdDisplayed:
                    onAdDisplayed(slotId);
                    break;
                case TRANSACTION_onAdClicked:
                    onAdClicked(slotId);
                    break;
                default:
                    onAdClosed(slotId);
                    break;
            }
            return true;
        }

        private static class Proxy implements IAdListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void call(int code, int slotId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(slotId);
                    mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onAdLoaded(int slotId) throws RemoteException {
                call(TRANSACTION_onAdLoaded, slotId);
            }

            @Override
            public void onError(int slotId) throws RemoteException {
                call(TRANSACTION_onError, slotId);
            }

            @Override
            public void onAdDisplayed(int slotId) throws RemoteException {
                call(TRANSACTION_onAdDisplayed, slotId);
            }

            @Override
            public void onAdClicked(int slotId) throws RemoteException {
                call(TRANSACTION_onAdClicked, slotId);
            }

            @Override
            public void onAdClosed(int slotId) throws RemoteException {
                call(TRANSACTION_onAdClosed, slotId);
            }
        }
    }
}
