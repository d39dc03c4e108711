/*
 * Declares four callbacks that an implementer receives, named for the sketch's start, line moves,
 * range changes and end.
 */
package com.qihoo.mm.camera.ui.body.view;

public interface StretchCallback {
    void onSketchStart();

    void onLineMoved(int rawHeight);

    void onRangeChanged(int start, int end);

    void onSketchEnd();
}
