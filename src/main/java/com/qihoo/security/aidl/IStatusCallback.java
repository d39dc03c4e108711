package com.qihoo.security.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/** Receives CoreService's memory use, in percent. */
public interface IStatusCallback extends IInterface {
    void onMemoryChanged(int percent) throws RemoteException;
}
