package com.qihoo.mm.camera.widget.filterpanel;

/**
 * Section change, element scroll idle, shop click and random pick events of the filter panel.
 */
public interface FilterPanelListener {

    void onElementScrollIdle();

    void onSectionChanged();

    void onShopClick();

    void onRandomPick();
}
