/*
 * Generic callback with bind and select hooks taking a data item of type D.
 */
package com.qihoo.mm.camera.widget.filterpanel;

public interface ItemCallback<D> {

    void onBind(D data);

    void onSelect(D data);
}
