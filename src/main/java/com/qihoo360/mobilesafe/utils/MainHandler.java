package com.qihoo360.mobilesafe.utils;

import android.os.Handler;
import android.os.Looper;

/** A handler on the main thread. */
public class MainHandler extends Handler {
    public MainHandler() {
        super(Looper.getMainLooper());
    }
}
