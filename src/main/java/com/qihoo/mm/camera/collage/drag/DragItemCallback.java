/*
 * Drop target: hit testing, acceptance, enter and leave events, and a drop that returns
 * replacement data.
 */
package com.qihoo.mm.camera.collage.drag;

public interface DragItemCallback<T> {
    boolean contains(float x, float y);

    boolean canAccept(T data, float x, float y);

    void onEnter(T data, float x, float y);

    void onLeave(T data, float x, float y);

    T onDrop(T data, float x, float y);
}
