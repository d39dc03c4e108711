/*
 * Starts an Activity after a delay by passing its intent through a Handler. send and sendDelayed
 * put the intent in a message with what set to 1, and handleMessage later starts it from the
 * application context. The no-argument Handler binds to the Looper of the thread that first calls
 * getInstance, since that call creates the instance.
 */
package com.qihoo.mm.camera.optimization;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.qihoo360.mobilesafe.util.AppContextHolder;

/**
 * 通过Handler延迟后用应用Context启动Activity，默认延迟1500ms。
 */
public class OptimizationLauncher {

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Intent intent = (Intent) msg.obj;
                    // The intent is started exactly as the caller built it, from the application
                    // context rather than any Activity.
                    AppContextHolder.getContext().startActivity(intent);
                    break;
            }
        }
    };

    private OptimizationLauncher() {
    }

    /**
     * INSTANCE is created once, when getInstance first loads this holder class.
     */
    private static class SingletonHolder {
        private static OptimizationLauncher INSTANCE = new OptimizationLauncher();
    }

    public static OptimizationLauncher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void sendDelayed(android.content.Intent intent, long delayMillis) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = intent;
        // Earlier messages are never removed, so each call starts its own Activity.
        handler.sendMessageDelayed(msg, delayMillis);
    }

    public void send(android.content.Intent finalBoostIntent) {
        // A call made at time t starts the Activity about 1500 ms later.
        sendDelayed(finalBoostIntent, 1500L);
    }
}
