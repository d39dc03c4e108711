/*
 * Declares the binder interface of the interstitial service, together with the Stub that receives
 * calls and the Proxy that sends them across processes. Proxy writes the interface token, then
 * either an int slot id or a listener binder, and makes a synchronous transact; any exception the
 * other side reported is rethrown through readException. Stub.onTransact checks the token and
 * dispatches on the transaction code. The register and unregister cases call the implementation's
 * methods. The request and show cases read the slot id and call Pinkamena.DianePie(). Both sides
 * must agree on the descriptor and on the four codes.
 */
package com.prirara.module.inset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.Pinkamena;

public interface INativeService extends IInterface {
    void requestInterstitial(int slotId) throws RemoteException;

    void showInterstitial(int slotId) throws RemoteException;

    void registerListener(IAdListener listener) throws RemoteException;

    void unregisterListener(IAdListener listener) throws RemoteException;

    abstract class Stub extends Binder implements INativeService {

        /**
         * Proxy sends this as the interface token and Stub checks it with enforceInterface, which
         * throws SecurityException on a mismatch; asInterface also looks it up for same-process
         * calls.
         */
        private static final String DESCRIPTOR = "com.prirara.module.inset.INativeService";

        /**
         * Codes 1 to 4 begin at IBinder.FIRST_CALL_TRANSACTION, which is 1. Proxy and onTransact
         * must use the same number for each method, or calls reach the wrong case.
         */
        static final int TRANSACTION_registerListener = 3;

        static final int TRANSACTION_requestInterstitial = 1;

        static final int TRANSACTION_showInterstitial = 2;

        static final int TRANSACTION_unregisterListener = 4;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it directly
            // to same-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder from this process gives the Stub itself, so no
         * marshalling happens; any other binder is wrapped in a Proxy.
         */
        public static INativeService asInterface(IBinder obj) {
            INativeService service;
            if (obj == null) {
                service = null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof INativeService) {
                    service = (INativeService) iin;
                } else {
                    service = new Proxy(obj);
                }
            }
            return service;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_requestInterstitial:
                    data.enforceInterface(DESCRIPTOR);
                    // The slot id is read so the parcel is consumed in the order Proxy wrote it;
                    // its value is not used.
                    data.readInt();
                    Pinkamena.DianePie();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_showInterstitial:
                    data.enforceInterface(DESCRIPTOR);
                    data.readInt();
                    Pinkamena.DianePie();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The listener travels as a strong binder and is wrapped again on this side; a
                    // null binder becomes a null listener, which NativeService ignores.
                    registerListener(IAdListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterListener:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterListener(IAdListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Descriptor queries from the framework are answered without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not handled here go to Binder's default handling, which covers
                    // framework codes and returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements INativeService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void requestInterstitial(int slotId) throws RemoteException {
                // Parcels come from a shared pool, and the finally block returns both even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(slotId);
                    // Flag 0 makes the call synchronous, so _reply holds the result when transact
                    // returns.
                    mRemote.transact(TRANSACTION_requestInterstitial, _data, _reply, 0);
                    // Reads the no-exception marker written by writeNoException, or rethrows an
                    // exception the remote side reported.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void showInterstitial(int slotId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(slotId);
                    mRemote.transact(TRANSACTION_showInterstitial, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerListener(IAdListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder instead of failing with a
                    // NullPointerException here.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterListener(IAdListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
