/*
 * Tells a store page when the pager selects it or moves away from it.
 */
package com.qihoo.mm.camera.ui.store;

interface PageSelectionListener {

    void onPageSelected(int fragmentWithIfNeeded);

    void onPageDeselected(int currentPosition);
}
