/*
 * Service that offers no binding and does nothing on start, returning START_NOT_STICKY so the
 * system does not recreate it.
 */
package com.qihoo.mm.camera.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class S2Service extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
