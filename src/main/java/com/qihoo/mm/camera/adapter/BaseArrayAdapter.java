/*
 * A list adapter base that keeps its own item list instead of ArrayAdapter's storage. Count, item
 * and id come from that list. getView inflates a row only when no recycled view is given, then
 * hands the row to the subclass's bindView, and subclasses supply the layout id for each position.
 */
package com.qihoo.mm.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> {
    protected List<T> items = new ArrayList<T>();
    protected Context context;

    public BaseArrayAdapter(Context context, List<T> items) {
        // Resource 0 is passed because rows are inflated in getView through getItemLayoutId, which
        // replaces the superclass's own row creation.
        super(context,0);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // The row is inflated against parent so it gets proper layout params, but it is not
            // attached, because the list adds it itself.
            convertView = LayoutInflater.from(context).inflate(getItemLayoutId(position), parent, false);
        }

        bindView(convertView, position, parent);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected abstract int getItemLayoutId(int position);
    protected abstract void bindView(View view, int position, ViewGroup parent);
}
