/*
 * Receives an updated coin total for the implementing screen to display.
 */
package com.qihoo.mm.camera.ui.slots;

public interface CoinCountListener {
    void setCoinCount(int count);
}
