/*
 * Pairs a fitted drawable with a path string as one draggable item.
 */
package com.qihoo.mm.camera.collage.drag;

public class DragItem {
    public FitDrawable image;
    public String path;

    public DragItem(FitDrawable image, String path) {
        this.image = image;
        this.path = path;
    }
}
