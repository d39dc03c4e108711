/*
 * Holds a callback interface with a start and an end notification.
 */
package com.seltarix.blurimage;

public class SlideCallbacks {
    public interface Callback2 {
        void onStart();
        void onEnd();
    }
}
