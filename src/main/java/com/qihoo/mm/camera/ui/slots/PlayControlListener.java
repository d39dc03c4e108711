/*
 * Lets a card lock or unlock navigation and switch the visible page.
 */
package com.qihoo.mm.camera.ui.slots;

public interface PlayControlListener {
    void enableControls();
    void selectPage(int page);
    void disableControls();
}
