/*
 * Section model keyed by its name string: equals and hashCode use only the name, and a null name
 * equals nothing, itself included.
 */
package com.qihoo.mm.camera.widget.filterpanel;

class SectionItem extends BaseModel<String> {

    public int index;

    @Override
    public int hashCode() {
        return data == null ? 0 : data.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SectionItem) {
            SectionItem another = (SectionItem) o;
            return another.data == null || data == null ? false : data.equals(another.data);
        }
        return false;
    }
}
