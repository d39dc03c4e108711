/*
 * Callbacks for the surface behind a drag: reset, pointer moves and drag start.
 */
package com.qihoo.mm.camera.collage.drag;

public interface DragAreaListener<T> {
    void reset();

    void onMove(float x, float y);

    void onDrag(T data, float dx, float x, float y);
}
