package com.qihoo.mm.camera.eventbus;

/**
 * The answer of the usage access request: the screen that asked for it when access was given, or
 * FAILED.
 */
public enum UsageAccessEvent {
    USAGE_TYPE_UNKNOW,
    USAGE_TYPE_ACTIVITY_APPLOCK,
    FAILED
}
