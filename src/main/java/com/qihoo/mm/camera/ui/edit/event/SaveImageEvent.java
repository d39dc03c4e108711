/*
 * Lifecycle stages reported for an image save: started, finished, or failed.
 */
package com.qihoo.mm.camera.ui.edit.event;

public enum SaveImageEvent {
    onStart, onCompleted, onError
}
