/*
 * Receives the DragTouchController that should handle its touch events.
 */
package com.qihoo.mm.camera.collage.drag;

public interface DragHost {
    void setDragTouchListener(DragTouchController controller);
}
