/*
 * Connects to the interstitial service through Android service binding and holds the resulting
 * remote interface. startConnection binds through the application context, to MagicNativeService
 * with ACTION_INSET by default. The BoundServiceConnection callback stores the binder as an
 * INativeService and reports code 0 to the listener, or 2 if that step throws. isReady needs both
 * the connection and the remote interface. The listener calls are forwarded only while connected,
 * and every throwable is swallowed, so failures produce no error. endConnection unbinds and clears
 * both fields, so startConnection can bind again afterwards.
 */
package com.prirara.module.inset;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.Pinkamena;

public class BoundNativeClient extends NativeClient {

    /**
     * Set only in onServiceConnected and cleared on disconnect or endConnection, so it is null
     * whenever no binder is currently held.
     */
    private INativeService remoteService;
    private BoundServiceConnection serviceConnection;
    /**
     * The application context outlives any Activity, and the same context must be used later for
     * unbindService.
     */
    private Context appContext;

    BoundNativeClient(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void startConnection(NativeClientStateListener stateListener) {
        startConnection(MagicNativeService.class, ACTION_INSET, stateListener);
    }

    @Override
    public void startConnection(Class<?> serviceName, String action, NativeClientStateListener stateListener) {
        // An existing connection is reused and success code 0 is reported at once, with no second
        // bind.
        if (isReady()) {
            if (stateListener != null) {
                stateListener.onServiceConnected(0);
            }
        } else {
            try {
                // A connection left over from an earlier attempt (for example after
                // onServiceDisconnected) is unbound first, so at most one binding is held;
                // unbindService throws if nothing is bound, which is ignored here.
                if (serviceConnection != null) {
                    try {
                        appContext.unbindService(serviceConnection);
                    } catch (Throwable ignoreUnbind) {
                    }
                }
                serviceConnection = new BoundServiceConnection(stateListener);
                Intent serviceIntent = new Intent(appContext, serviceName);
                serviceIntent.setAction(action);
                // The return value of bindService is not checked, so if binding fails
                // serviceConnection stays set, remoteService stays null and the listener is never
                // called.
                appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Throwable ignore) {
            }
        }
    }

    final class BoundServiceConnection implements ServiceConnection {
        private final NativeClientStateListener stateListener;

        BoundServiceConnection(NativeClientStateListener stateListener) {
            this.stateListener = stateListener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // asInterface returns the service object itself when it lives in this process, and
                // otherwise a Proxy that marshals each call.
                remoteService = INativeService.Stub.asInterface(service);
                if (stateListener != null) {
                    stateListener.onServiceConnected(0);
                }
            } catch (Throwable ignore) {
                if (stateListener != null) {
                    stateListener.onServiceConnected(2);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                if (stateListener != null) {
                    stateListener.onServiceDisconnected();
                }
                // serviceConnection is kept, so isReady turns false, and the next startConnection
                // unbinds this stale connection before binding again.
                remoteService = null;
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    public void endConnection() {
        try {
            if (serviceConnection != null) {
                appContext.unbindService(serviceConnection);
                serviceConnection = null;
            }
            remoteService = null;
        } catch (Throwable ignore) {
        }
    }

    @Override
    public boolean isReady() {
        return remoteService != null && serviceConnection != null;
    }

    @Override
    public void requestInterstitial(int slotId) {
        try {
            if (remoteService != null) {
                // Runs only while a remote interface is held; slotId is not used here.
                Pinkamena.DianePie();
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void showInterstitial(int slotId) {
        try {
            if (remoteService != null) {
                Pinkamena.DianePie();
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void registerListener(IAdListener listener) {
        try {
            // A null listener is skipped rather than sent as a null binder.
            if (remoteService != null && listener != null) {
                remoteService.registerListener(listener);
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void unRegisterListener(IAdListener listener) {
        try {
            if (remoteService != null && listener != null) {
                remoteService.unregisterListener(listener);
            }
        } catch (Throwable ignore) {
        }
    }
}
