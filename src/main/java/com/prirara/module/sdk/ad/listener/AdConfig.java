/*
 * Holds the settings for one ad request: an integer id, the SlotConfig it came from, a requested
 * width and height, and the listener that receives lifecycle events. Callers fill a Builder
 * through chained setters and call build(). The adapters in this package read these values back
 * through the getters and send every event to the listener.
 */
package com.prirara.module.sdk.ad.listener;

import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.base.callback.AdEventListener;
import com.prirara.module.sdk.adconfig.SlotConfig;

public class AdConfig<T extends BaseAd> {
    /**
     * The builder itself is stored, not a copy, so setter calls made on it after build() show
     * through in every AdConfig built from it.
     */
    private Builder<T> config;

    private AdConfig(Builder<T> config) {
        this.config = config;
    }

    public int getId() {
        return config.id;
    }

    public SlotConfig getSource() {
        return config.source;
    }

    public int getWidth() {
        return config.width;
    }

    public int getHeight() {
        return config.height;
    }

    public AdEventListener<T> getListener() {
        return config.listener;
    }

    /**
     * Unset fields keep Java defaults: id, width and height are 0, and source and listener are
     * null. Adapters call getSource() methods in their handlers, so a config without a source
     * fails there.
     */
    public static final class Builder<T extends BaseAd> {
        private int id;
        private SlotConfig source;
        private int width;
        private int height;
        private AdEventListener<T> listener;

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setSource(SlotConfig source) {
            this.source = source;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setListener(AdEventListener<T> listener) {
            this.listener = listener;
            return this;
        }

        public AdConfig<T> build() {
            return new AdConfig<>(this);
        }
    }
}
