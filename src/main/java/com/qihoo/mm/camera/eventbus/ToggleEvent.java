package com.qihoo.mm.camera.eventbus;

/**
 * Posted when the weather city changes: true once new weather arrived, false when the located
 * city was picked again.
 */
public class ToggleEvent {
    public final boolean toggled;

    public ToggleEvent(boolean toggled) {
        this.toggled = toggled;
    }
}
