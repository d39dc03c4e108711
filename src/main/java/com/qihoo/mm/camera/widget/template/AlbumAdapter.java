/*
 * Feeds album rows to a RecyclerView and keeps at most one album selected through the models'
 * selected flags. Clicking a row, or calling selectAlbumById, leads to selectAlbumAt. That method
 * moves the flag, refreshes the two affected rows and notifies the listener. The selectedPosition
 * field only records the last index chosen. The selection that counts is found by scanning the
 * flags in findSelectedPosition. setAlbums replaces the list and resets the recorded index, but
 * not the flags carried by the new models.
 */
package com.qihoo.mm.camera.widget.template;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.db.util.EmptyUtil;
import com.qihoo.mm.camera.widget.filterpanel.ItemViewHolder;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {

	private List<AlbumModel> albums;

	/**
	 * -1 means nothing recorded; selectAlbumById reads this to skip a repeat selection, and
	 * setAlbums resets it.
	 */
	private int selectedPosition = -1;

	private LayoutInflater inflater;

	public AlbumAdapter(final LayoutInflater inflater, final List<AlbumModel> albums) {
		this.albums = albums;
		this.inflater = inflater;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
		return createAlbumHolder(viewGroup, i);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
		bindAlbumHolder((AlbumViewHolder) viewHolder, i);
	}

	public AlbumViewHolder createAlbumHolder(final ViewGroup parent, final int viewType) {
		final View root = inflater.inflate(R.layout.collage_album_item, parent, false);
		return new AlbumViewHolder(root);
	}

	/**
	 * The click listener is re-set on every bind because holders are recycled; it passes the
	 * model's own position, which AlbumDataBuilder makes equal to its list index.
	 */
	public void bindAlbumHolder(final AlbumViewHolder holder, final int position) {
		holder.bind(albums.get(position));
		holder.setOnItemClickListener(new ItemViewHolder.OnItemClickListener<AlbumModel>() {

			@Override
			public void onItemClick(final AlbumModel albumModel) {
				selectAlbumAt(albumModel.position);
			}
		});
	}

	/**
	 * Linear scan by album id; the first match wins, and a null id, a null or empty list, or no
	 * match gives -1.
	 */
	public int indexOfAlbum(final String albumId) {
		if (albumId != null && albums != null && !albums.isEmpty()) {

			for (int i = 0; i < albums.size(); i++) {

				if (albumId.equals(albums.get(i).data.albumId)) {

					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public int getItemCount() {
		// The list stays null until setAlbums, so the list shows no rows until then.
		return albums == null ? 0 : albums.size();
	}

	public void setAlbums(final List<AlbumModel> albums) {
		this.albums = albums;
		selectedPosition = -1;
		notifyDataSetChanged();
	}

	/**
	 * Re-selecting the current album does nothing and fires no callback. Example: if album 0 is
	 * flagged and album 2 is clicked, album 0 is cleared, both rows 0 and 2 are refreshed, and the
	 * listener receives album 2.
	 */
	private void selectAlbumAt(final int position) {
		final int previousSelectedPosition = findSelectedPosition();
		AlbumModel albumModel = albums.get(position);

		if (previousSelectedPosition != albumModel.position) {
			if (previousSelectedPosition >= 0) {
				final AlbumModel model = albums.get(previousSelectedPosition);
				model.selected = false;
				notifyItemChanged(previousSelectedPosition);
			}
			selectedPosition = position;
			albumModel.selected = true;
			notifyItemChanged(albumModel.position);

			if (albumSelectListener != null) {
				albumSelectListener.onAlbumSelected(albumModel);
			}
		}
	}

	private int findSelectedPosition() {
		for (int i = 0; i < albums.size(); i++) {
			if (albums.get(i).selected) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Optional; selection still changes without a listener, only the template-list scroll in
	 * SelectTemplateLayout is skipped.
	 */
	private OnAlbumSelectedListener albumSelectListener = null;

	public void selectAlbumById(final String albumId) {
		//id 非法，或者已选择，则不处理
		if (!EmptyUtil.isNotEmpty(albums) || !EmptyUtil.isNotBlank(albumId) || (selectedPosition > 0 && albums.get(selectedPosition).data.albumId.equals(albumId))) {
			return;
		}

		final int size = albums.size();
		// If no album matches, selectedPosition keeps its old value, and the call below re-selects
		// that index, which selectAlbumAt ignores when it is already flagged.
		for (int i = 0; i < size; i++) {
			if (albums.get(i).data.albumId.equals(albumId)) {
				selectedPosition = i;
				break;
			}
		}

		if (selectedPosition >= 0) {
			selectAlbumAt(selectedPosition);
		}
	}

	public void setAlbumSelectListener(final OnAlbumSelectedListener listener) {
		this.albumSelectListener = listener;
	}

	public interface OnAlbumSelectedListener {

		void onAlbumSelected(AlbumModel model);
	}
}
