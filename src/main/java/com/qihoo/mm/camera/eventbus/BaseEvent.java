package com.qihoo.mm.camera.eventbus;

/** An event that acts on the screen receiving it; subclasses override {@link #handle}. */
public class BaseEvent {
    public void handle(Object target) {
    }
}
