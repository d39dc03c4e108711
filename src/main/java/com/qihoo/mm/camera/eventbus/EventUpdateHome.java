package com.qihoo.mm.camera.eventbus;

public class EventUpdateHome {
    private final int eventType;

    private EventUpdateHome(int eventType) {
        this.eventType = eventType;
    }

    public static EventUpdateHome create(int eventType) {
        return new EventUpdateHome(eventType);
    }

    public int getEventType() {
        return eventType;
    }
}
