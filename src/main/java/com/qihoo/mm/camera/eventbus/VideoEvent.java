package com.qihoo.mm.camera.eventbus;

/** Posted when the reward video's state changes: ready to play or not. */
public class VideoEvent {
    private final boolean ready;

    private VideoEvent(boolean ready) {
        this.ready = ready;
    }

    public static VideoEvent create(boolean ready) {
        return new VideoEvent(ready);
    }

    public boolean isReady() {
        return ready;
    }
}
