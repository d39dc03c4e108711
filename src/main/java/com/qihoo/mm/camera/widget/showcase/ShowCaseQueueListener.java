package com.qihoo.mm.camera.widget.showcase;

/** Told once every guide of a ShowCaseQueue has been dismissed. */
public interface ShowCaseQueueListener {
    void onComplete();
}
