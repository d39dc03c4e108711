package com.qihoo.mm.camera.kt.ui.store;

// actions reported through an item callback
public enum ItemCallBackAction {
    ActionDownload,
    ActionApply
}
