package com.qihoo.mm.camera.locale.listener;

import android.os.RemoteException;

/**
 * Told when the app's language, region or time zone changes.
 */
public interface LocaleListener {
    void onLanguageChanged() throws RemoteException;

    void onRegionChanged() throws RemoteException;

    void onTimeZoneChanged(String timeZoneId) throws RemoteException;

    void onLocaleReset() throws RemoteException;

    void onLocaleRefresh() throws RemoteException;

    void onLocaleUpdated(boolean languageChanged, boolean regionChanged, String language, String region,
                         String timeZoneId) throws RemoteException;
}
