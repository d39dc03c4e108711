package com.qihoo.mm.camera.widget.filterpanel;

/**
 * Show, hide, enable and disable events of the filter panel.
 */
public interface FilterPanelListener {

    void onShow();

    void onHide();

    void onEnable();

    void onDisable();
}
