/*
 * Callbacks a picker uses to report selection changes and label items.
 */
package com.seltarix.widget.picker;

public interface PickerAdapter<T> {
    void onItemSelected(T item);

    String formatItem(T item);
}
