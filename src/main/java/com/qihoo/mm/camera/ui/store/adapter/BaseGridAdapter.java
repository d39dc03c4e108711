/*
 * Base adapter for grids of equal cells. The constructor works out the cell size once from the
 * screen width. A subclass's onCreateViewHolder then calls createItemView, which inflates the
 * layout named by getLayoutId and applies that size and an even margin to it.
 */
package com.qihoo.mm.camera.ui.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.mobilesafe.util.ScreenUtil;

/**
 * 规则网格布局的 Adapter
 */
public abstract class BaseGridAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private int itemSize;
    private int spacing;
    private int spanCount;
    private LayoutInflater inflater;

    public BaseGridAdapter(Context context, LayoutInflater inflater, int spanCount) {
        // spanCount must be assigned before initSizes runs, because the cell width is divided by
        // it.
        this.spanCount = spanCount;
        initSizes(context);
        this.inflater = inflater;
    }

    private void initSizes(Context context) {
        int width = ScreenUtil.getScreenWidth(context) - ScreenUtil.dpToPx(context, 24.0F);
        spacing = ScreenUtil.dpToPx(context, 4.0F);
        // Example: on a 1080 px wide screen at 3x density, 24 dp is 72 px, so width is 1008. Three
        // columns then give itemSize 336 and spacing 12, and the integer division drops any
        // remainder.
        itemSize = width / spanCount;
    }

    protected View createItemView(ViewGroup parent, int viewType) {
        View view = inflater.inflate(getLayoutId(), parent, false);
        ViewGroup.MarginLayoutParams layoutParams;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // If the inflated root has no layout params, the cell becomes a full itemSize square.
        // Otherwise the existing params are copied, and height loses twice the spacing: 336 - 24 =
        // 312.
        if (params == null) {
            layoutParams = new ViewGroup.MarginLayoutParams(itemSize, itemSize);
        } else {
            layoutParams = new ViewGroup.MarginLayoutParams(params);
            layoutParams.width = itemSize;
            layoutParams.height = itemSize - (spacing << 1);
        }
        layoutParams.setMargins(spacing, spacing, spacing, spacing);
        view.setLayoutParams(layoutParams);
        return view;
    }

    abstract int getLayoutId();
}
