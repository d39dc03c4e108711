package com.prirara.module.inset;

/**
 * Told when a NativeClient connects to, or loses, the ad service. Code 0 is success, 2 a failure.
 */
public interface NativeClientStateListener {
    void onServiceConnected(int code);

    void onServiceDisconnected();
}
