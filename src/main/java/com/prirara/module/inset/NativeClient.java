/*
 * Public entry point for the interstitial client. Builder turns a non-null Context into a
 * BoundNativeClient. Callers start a connection, wait for the state listener, then request or show
 * ads and register listeners. endConnection releases the binding.
 */
package com.prirara.module.inset;

import android.content.Context;
import android.support.annotation.Keep;

/**
 * client
 */

@Keep
public abstract class NativeClient implements InsetContract {


    /**
     * Action set on the bind intent; MagicNativeService hands out its binder only when the action
     * matches this value exactly.
     */
    public static final String ACTION_INSET = "com.prirara.module.inset.ACTION_INSET";


    @Keep
    public static final class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public NativeClient build() {
            if (mContext == null) {
                // Checked at build time so a missing context fails here instead of inside the
                // connection.
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            return new BoundNativeClient(mContext);
        }
    }

    /**
     * start connect
     *
     * @param stateListener
     */
    public abstract void startConnection(NativeClientStateListener stateListener);

    /**
     * start connect
     *
     * @param stateListener
     * @param serviceName
     * @param action
     */
    public abstract void startConnection(Class<?> serviceName, String action, NativeClientStateListener stateListener);

    public abstract void endConnection();

    /**
     * True only after a binder has arrived and before a disconnect or endConnection.
     */
    public abstract boolean isReady();


    public abstract void requestInterstitial(int slotId);

    public abstract void showInterstitial(int slotId);


    public abstract void registerListener(IAdListener listener);

    public abstract void unRegisterListener(IAdListener listener);
}
