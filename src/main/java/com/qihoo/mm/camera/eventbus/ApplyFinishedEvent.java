package com.qihoo.mm.camera.eventbus;

/** Posted once goods from the store have been applied. */
public class ApplyFinishedEvent {
}
