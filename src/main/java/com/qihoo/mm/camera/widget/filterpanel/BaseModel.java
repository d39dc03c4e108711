/*
 * Generic list entry that pairs a payload with its list position and a selected flag; toString
 * prints all three for logging.
 */
package com.qihoo.mm.camera.widget.filterpanel;

public class BaseModel<D> {

    public boolean selected;
    public int position;

    public D data;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BaseModel{");
        sb.append("selected=").append(selected);
        sb.append(", position=").append(position);
        sb.append(", data=").append(data);
        sb.append('}');
        return sb.toString();
    }
}
