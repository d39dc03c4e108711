/*
 * Mutable data for one crop-ratio choice, filled in by RatioAdapter.
 */
package com.qihoo.mm.camera.ui.crop;

public class RatioItem {
    boolean selected;

    int width = 0;
    int height = 0;

    float ratio;

    String label;
    boolean brokenLine;
}
