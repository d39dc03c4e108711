package com.qihoo.mm.camera.widget.stickerpanel;

/**
 * Statistics hooks from the panel. Element taps fire onElementSelected, section taps fire
 * onSectionSelected, and the shop button fires onShopOpened only for an Activity context.
 */
public interface StatisticianListener {
    void onElementSelected();
    void onSectionSelected();
    void onShopOpened();
}
