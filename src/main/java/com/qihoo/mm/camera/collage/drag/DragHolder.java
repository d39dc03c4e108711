/*
 * Holds a dragged item's data; the data can be read, replaced or released.
 */
package com.qihoo.mm.camera.collage.drag;

public interface DragHolder<T> {
    void setData(T data);

    boolean hasData();

    T getData();

    void release();
}
