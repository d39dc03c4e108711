/*
 * Finds child views of a row by id and caches them in a SparseArray stored as the row's tag, so
 * repeated lookups on a recycled row skip findViewById.
 */
package com.qihoo.mm.camera.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

    /**
     * 缓存在View的tag中
     */
    public static <T extends View> T findCachedView(View convertView, int viewId) {
        // The tag must be empty or already hold this cache; any other tag object fails this cast.
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(viewId);
        // A missing id is looked up again on every call, because a stored null reads back as
        // absent.
        if (childView == null) {
            childView = convertView.findViewById(viewId);
            viewHolder.put(viewId, childView);
        }
        return (T) childView;
    }
}
