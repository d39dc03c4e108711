/*
 * Routes business requests through one lazily created singleton to whichever HTTP engine `init`
 * selected. `init` must run before `send`. Until then, or when no engine matches the type, `send`
 * drops requests silently. `send` also drops a request when `MagicSdk` reports a VIP user or the
 * request is null, and in those cases the callback is never invoked.
 */
package com.prirara.module.sdk.network;

import android.content.Context;

import com.prirara.module.sdk.network.api.NetworkCallbacks;
import com.prirara.module.sdk.network.api.Request2;
import com.meldabex.adv.help.init.MagicSdk;

public class NetworkManager implements NetworkCallbacks.Gateway {
    private NetworkCallbacks.Engine engine;

    /**
     * The nested `Holder` class is initialized on first call, so the JVM creates the single
     * instance lazily, and only once.
     */
    public static NetworkManager getUrl() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        public static final NetworkManager INSTANCE = new NetworkManager();
    }

    private NetworkManager() {
        // --empty--
    }

    public void init(Context context, NetworkCallbacks.EngineType engineType) {
        this.engine = selectEngine(engineType);
        if (this.engine != null) {
            this.engine.init(context);
        }
    }

    @Override
    public void send(Request2 request, NetworkCallbacks.ResponseCallback callback) {
        if (!MagicSdk.getInstance().isVip() && engine != null && request != null) {
            engine.send(request, callback);
        }
    }

    private NetworkCallbacks.Engine selectEngine(NetworkCallbacks.EngineType engineType) {
        NetworkCallbacks.Engine engine = null;
        // A null `engineType` throws `NullPointerException` from the switch.
        switch (engineType) {
            case VOLLEY:
                engine = VolleyEngine.getUrl();
                break;
            case OK_HTTP:
                engine = OkHttpEngine.getUrl();
                break;
        }
        return engine;
    }
}
