package com.qihoo.mm.camera.eventbus;

/** Posted when the home screen switches pages; tells whether it shows the camera. */
public class EventHomeSwitch {
    private final boolean camera;

    private EventHomeSwitch(boolean camera) {
        this.camera = camera;
    }

    public static EventHomeSwitch create(boolean camera) {
        return new EventHomeSwitch(camera);
    }

    public boolean isCamera() {
        return camera;
    }
}
