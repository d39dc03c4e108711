/*
 * Supplies template rows and keeps one selected through the models' flags. A row click, or
 * selectTemplate with a Template, leads to selectTemplateAt. That method moves the flag, refreshes
 * both rows, and calls the click listener only when the selection actually changes. It relies on
 * each model's position equalling its list index, which AlbumDataBuilder sets by counting over the
 * flat list.
 */
package com.qihoo.mm.camera.widget.template;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.collage.template.bean.Template;
import com.qihoo.mm.camera.db.util.EmptyUtil;
import com.qihoo.mm.camera.widget.filterpanel.ItemViewHolder;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter {

	private List<TemplateModel> templates;

	private LayoutInflater inflater;

	public TemplateAdapter(final LayoutInflater inflater, final List<TemplateModel> templates) {
		this.inflater = inflater;
		this.templates = templates;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
		return createTemplateHolder(viewGroup, i);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
		bindTemplateHolder((TemplateViewHolder) viewHolder, i);
	}

	public TemplateViewHolder createTemplateHolder(final ViewGroup parent, final int viewType) {
		final View root = inflater.inflate(R.layout.collage_template_item, parent, false);
		return new TemplateViewHolder(root);
	}

	public void bindTemplateHolder(final TemplateViewHolder holder, final int position) {
		holder.bind(templates.get(position));
		holder.setOnItemClickListener(new ItemViewHolder.OnItemClickListener<TemplateModel>() {

			@Override
			public void onItemClick(final TemplateModel templateModel) {
				selectTemplateAt(templateModel.position);
			}
		});
	}

	@Override
	public int getItemCount() {
		// Null until setTemplates, so the list shows no rows until then.
		return templates == null ? 0 : templates.size();
	}

	/**
	 * Unlike AlbumAdapter there is no selection field to reset; the selection lives only in the
	 * new models' flags.
	 */
	public void setTemplates(final List<TemplateModel> templates) {
		this.templates = templates;
		notifyDataSetChanged();
	}

	/**
	 * Example: with template 0 flagged, a click on 4 clears 0, sets 4, refreshes both rows and
	 * reports 4; a second click on 4 does nothing.
	 */
	private void selectTemplateAt(final int position) {
		final int previousSelectedPosition = findSelectedPosition();
		final TemplateModel targetTemplate = templates.get(position);

		if (previousSelectedPosition != targetTemplate.position) {
			if (previousSelectedPosition >= 0) {
				templates.get(previousSelectedPosition).selected = false;
				notifyItemChanged(previousSelectedPosition);
			}

			targetTemplate.selected = true;
			notifyItemChanged(targetTemplate.position);

			if (clickListener != null) {
				clickListener.onTemplateClick(targetTemplate);
			}
		}
	}

	private int findSelectedPosition() {
		for (int i = 0; i < templates.size(); i++) {
			if (templates.get(i).selected) {
				return i;
			}
		}
		return -1;
	}

	private OnTemplateClickListener clickListener = null;

	public void setOnTemplateClickListener(final OnTemplateClickListener listener) {
		this.clickListener = listener;
	}

	public interface OnTemplateClickListener {

		void onTemplateClick(TemplateModel model);
	}

	/**
	 * Matches by templateId. Every match is selected in turn, so with duplicate ids the last one
	 * ends selected and the listener fires once per change.
	 */
	public void selectTemplate(final Template template) {

		// A null template or id, or a null or empty list, makes this a no-op.
		if (!EmptyUtil.isNotEmpty(templates) || template == null || template.templateId == null) {

			return;
		}

		final String targetId = template.templateId;

		final int size = templates.size();
		for (int i = 0; i < size; i++) {
			final Template temp = templates.get(i).data;
			if (targetId.equals(temp.templateId)) {

				selectIfValid(i);
			}
		}
	}

	private void selectIfValid(final int position) {

		// Bounds guard so an index outside the list never reaches templates.get.
		if (!EmptyUtil.isNotEmpty(templates) || position < 0 || position >= templates.size()) {

			return;
		}

		selectTemplateAt(position);
	}
}
