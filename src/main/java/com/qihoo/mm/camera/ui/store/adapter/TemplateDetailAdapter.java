/*
 * Two-column grid of template preview images. Each position's URL string is handed to a
 * TemplateDetailViewHolder for loading.
 */
package com.qihoo.mm.camera.ui.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;

import java.util.List;

public class TemplateDetailAdapter extends BaseGridAdapter<TemplateDetailViewHolder> {

    private List<String> templates;

    @Override
    public TemplateDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TemplateDetailViewHolder(createItemView(parent, viewType));
    }

    public TemplateDetailAdapter(Context context, List<String> templates, LayoutInflater inflater) {
        super(context, inflater, 2);

        // The caller's list is kept by reference, not copied.
        this.templates = templates;
    }

    @Override
    public void onBindViewHolder(TemplateDetailViewHolder holder, int position) {
        // Each bind replaces the params createItemView set with MATCH_PARENT width and
        // WRAP_CONTENT height on the root view. The fixed square size and margins from
        // BaseGridAdapter therefore stop applying.
        holder.imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.loadImage(templates.get(position));
    }

    @Override
    public int getItemCount() {
        return templates == null ? 0 : templates.size();
    }

    @Override
    int getLayoutId() {
        return R.layout.store_template_detail_item_layout;
    }
}
