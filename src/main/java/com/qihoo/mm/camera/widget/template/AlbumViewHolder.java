/*
 * Binds an album row: loads the album icon from a local file with Glide, with no disk cache, into
 * a ColorFilterImageView. The icon is tinted teal when the album is selected, and the tint is
 * cleared otherwise. Binding is skipped for a null model or when the view's context is not a live
 * Activity.
 */
package com.qihoo.mm.camera.widget.template;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.widget.filterpanel.BaseModel;
import com.qihoo.mm.camera.widget.filterpanel.ItemViewHolder;

import java.io.File;

public class AlbumViewHolder extends ItemViewHolder {

	private ColorFilterImageView filterView;

	public AlbumViewHolder(final View itemView) {
		super(itemView);
		this.filterView = (ColorFilterImageView) itemView.findViewById(R.id.color_filter_iv);
	}

	@Override
	protected void onBind(final BaseModel model) {
		bindAlbum((AlbumModel) model);
	}

	protected void bindAlbum(final AlbumModel model) {
		if (model == null || isContextDestroyed(itemView.getContext())) return;

		Glide.with(itemView.getContext())
		   .load(new File(model.data.icon))
		   .asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(
				filterView
		);
		// The tint is set or cleared on every bind because rows are recycled; without the clear, a
		// reused row could keep the teal look.
		if (model.selected) {
			filterView.applyTealFilter();
		} else {
			filterView.clearFilter();
		}
	}

	/**
	 * Any context that is not an Activity counts as destroyed here, so rows in such a context are
	 * never bound.
	 */
	private boolean isContextDestroyed(final Context context) {
		if (context instanceof FragmentActivity || context instanceof Activity) {
			return ((Activity) context).isDestroyed();
		}
		return true;
	}
}
