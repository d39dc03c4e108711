package com.prirara.module.sdk.keep.event;

/**
 * Posted on the EventBus for a placement's network slot: what happened (type) to its load.
 */
public class AdListenerEvent {
    public final int advId;
    public final int sceneId;
    public final int type;

    public AdListenerEvent(int advId, int sceneId, int type) {
        this.advId = advId;
        this.sceneId = sceneId;
        this.type = type;
    }
}
