package com.qihoo.mm.camera.eventbus;

/** Posted when the camera tab of the home screen is selected. */
public class EventCameraTabSelected {
}
