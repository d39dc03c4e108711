/*
 * Bound service that creates one plain Binder in onCreate and returns that same object to every
 * client that binds, whatever the intent.
 */
package com.qihoo.mm.camera.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class KeepConnService extends Service {

    IBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();

        binder = new Binder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
