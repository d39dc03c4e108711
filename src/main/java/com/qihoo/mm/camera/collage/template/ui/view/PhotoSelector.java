/*
 * Callback that receives a template's slot sources and the slot to fill.
 */
package com.qihoo.mm.camera.collage.template.ui.view;

public interface PhotoSelector {
    void onSourceSelected(String[] seleted, int targetPos);
}
