package com.qihoo.mm.camera.eventbus;

public class EventSwapFace {
    private final int eventType;

    private EventSwapFace(int eventType) {
        this.eventType = eventType;
    }

    public static EventSwapFace create(int eventType) {
        return new EventSwapFace(eventType);
    }

    public int getEventType() {
        return eventType;
    }
}
