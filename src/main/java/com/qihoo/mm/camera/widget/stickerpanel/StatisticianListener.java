package com.qihoo.mm.camera.widget.stickerpanel;

/**
 * Statistics hooks from the panel. Element taps fire onStickerPanelShown, section taps fire
 * onStickerPanelHidden, and the shop button fires onShopOpened only for an Activity context.
 */
public interface StatisticianListener {
    void onStickerPanelShown();
    void onStickerPanelHidden();
    void onShopOpened();
}
