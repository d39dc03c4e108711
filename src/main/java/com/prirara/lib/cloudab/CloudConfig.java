package com.prirara.lib.cloudab;

import android.content.Context;

/**
 * Who asks the cloud config server, and where it is.
 */
public class CloudConfig {
    final Context context;
    final String uid;
    final String channel;
    final String serverUrl;
    final boolean debug;
    final long requestInterval;

    private CloudConfig(Builder builder) {
        context = builder.context.getApplicationContext();
        uid = builder.uid;
        channel = builder.channel;
        serverUrl = builder.serverUrl;
        debug = builder.debug;
        requestInterval = builder.requestInterval;
    }

    public static class Builder {
        private final Context context;
        private final String uid;
        private String channel = "";
        private String serverUrl;
        private boolean debug;
        /** Seconds between two requests: 6 hours unless set. */
        private long requestInterval = 6 * 60 * 60;

        public Builder(Context context, String uid) {
            this.context = context;
            this.uid = uid;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setRequestInterval(long seconds) {
            this.requestInterval = seconds;
            return this;
        }

        public CloudConfig build() {
            return new CloudConfig(this);
        }
    }
}
