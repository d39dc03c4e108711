package com.qihoo.mm.camera.utils.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a tap on a row of a RecyclerView backed by a ListAdapter into onItemClick with the row's
 * holder, data and position.
 */
public abstract class ItemClickTouchListener<T> extends RecyclerView.SimpleOnItemTouchListener {

    private final RecyclerView recyclerView;
    private final GestureDetector gestureDetector;

    public ItemClickTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    public abstract void onItemClick(ViewHolder viewHolder, T data, int position);

    @Override
    @SuppressWarnings("unchecked")
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector.onTouchEvent(e)) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
                int position = holder.getAdapterPosition();
                if (holder instanceof ViewHolder && position != RecyclerView.NO_POSITION
                        && rv.getAdapter() instanceof ListAdapter) {
                    T data = ((ListAdapter<T>) rv.getAdapter()).getItem(position);
                    onItemClick((ViewHolder) holder, data, position);
                }
            }
        }
        return false;
    }
}
