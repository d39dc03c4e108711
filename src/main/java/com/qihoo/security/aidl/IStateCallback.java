package com.qihoo.security.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/** Receives CoreService's foreground state: launcher or app in front, keyguard, package. */
public interface IStateCallback extends IInterface {
    void onStateChanged(boolean launcherForeground, boolean appForeground, boolean keyguardLocked, String foregroundPackage) throws RemoteException;
}
