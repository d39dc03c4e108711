/*
 * Binds a template row: loads the template icon from a local file with Glide, with no disk cache,
 * and shows the overlay mask only while the template is selected. Binding is skipped for a null
 * model or when the view's context is not a live Activity.
 */
package com.qihoo.mm.camera.widget.template;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.collage.template.bean.Template;
import com.qihoo.mm.camera.widget.filterpanel.BaseModel;
import com.qihoo.mm.camera.widget.filterpanel.ItemViewHolder;

import java.io.File;

public class TemplateViewHolder extends ItemViewHolder {

	private ImageView iconView;

	private View maskView;

	public TemplateViewHolder(final View itemView) {
		super(itemView);
		this.iconView = (ImageView) itemView.findViewById(R.id.template_icon);
		this.maskView = itemView.findViewById(R.id.mask);
	}

	@Override
	protected void onBind(final BaseModel model) {
		bindTemplate((TemplateModel) model);
	}

	protected void bindTemplate(final TemplateModel model) {
		if (model == null || isContextDestroyed(itemView.getContext())) return;
		final Template template = model.data;
		Glide.with(itemView.getContext())
		   .load(new File(template.icon))
		   .asBitmap().diskCacheStrategy(
				DiskCacheStrategy.NONE
		)
		   .into(iconView);

		// Visibility is set on every bind so a recycled row does not keep a mask from an earlier
		// selected template.
		maskView.setVisibility(model.selected ? View.VISIBLE : View.GONE);
	}

	/**
	 * Any context that is not an Activity counts as destroyed, so rows in such a context are never
	 * bound.
	 */
	private boolean isContextDestroyed(final Context context) {
		if (context instanceof FragmentActivity || context instanceof Activity) {
			return ((Activity) context).isDestroyed();
		}
		return true;
	}
}
