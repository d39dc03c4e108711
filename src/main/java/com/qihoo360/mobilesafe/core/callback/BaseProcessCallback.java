package com.qihoo360.mobilesafe.core.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.qihoo360.mobilesafe.service.ProcessInfo;

import java.util.List;

/**
 * The callback a process scan reports to: its start, its progress, and the processes found
 * (system ones flagged). Each step does nothing here; subclasses act on the ones they need.
 */
public abstract class BaseProcessCallback extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }

    public void onStart() throws RemoteException {
    }

    public void onProcessListReceived(List<ProcessInfo> processes, boolean system) throws RemoteException {
    }

    public void onProgress(int current, int total) throws RemoteException {
    }
}
