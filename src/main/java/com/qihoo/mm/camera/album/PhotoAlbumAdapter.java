package com.qihoo.mm.camera.album;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.drawable.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery grid: an entry row for the camera album (with its newest photo) and the collage
 * tool, then the media grouped under date titles. In selection mode taps mark media.
 */
public class PhotoAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int TYPE_MEDIA = 0;
    static final int TYPE_ENTER = 1;
    static final int TYPE_TITLE = 2;

    private final Context context;
    private final LayoutInflater inflater;
    private final Drawable placeholder;
    private List<MediaItem> items;
    private List<MediaItem> albumItems;
    private final List<MediaItem> selectedItems = new ArrayList<>();
    private boolean selectionMode;
    private AlbumEnterListener albumEnterListener;

    /**
     * @param items the rows of the grid: date titles (String data) and media
     * @param albumItems the camera album's media, shown on the entry row
     */
    public PhotoAlbumAdapter(Context context, List<MediaItem> items, List<MediaItem> albumItems) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.placeholder = DrawableUtils.createLogoPlaceholder();
        this.items = items != null ? items : new ArrayList<MediaItem>();
        this.albumItems = albumItems != null ? albumItems : new ArrayList<MediaItem>();
    }

    public void updateItems(List<MediaItem> items, List<MediaItem> albumItems) {
        this.items = items != null ? items : new ArrayList<MediaItem>();
        this.albumItems = albumItems != null ? albumItems : new ArrayList<MediaItem>();
        selectedItems.retainAll(this.items);
    }

    public void setAlbumEnterListener(AlbumEnterListener listener) {
        this.albumEnterListener = listener;
    }

    /** The media at an adapter position; null for the entry row and the date titles. */
    public MediaItem getItem(int position) {
        if (position < 1 || position > items.size()) {
            return null;
        }
        MediaItem item = items.get(position - 1);
        return item != null && !(item.getData() instanceof String) ? item : null;
    }

    public String getItemPath(MediaItem item) {
        Object data = item.getData();
        if (data instanceof PhotoBean) {
            return ((PhotoBean) data).getPath();
        } else if (data instanceof VideoBean) {
            return ((VideoBean) data).getPath();
        }
        return null;
    }

    public List<MediaItem> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectionMode(boolean mode) {
        selectionMode = mode;
        if (!mode) {
            selectedItems.clear();
        }
    }

    /** A tap: in selection mode it marks or unmarks the media. */
    public void toggleSelection(RecyclerView.ViewHolder holder, boolean isHeader, boolean isFooter, int position, int overallPosition) {
        if (selectionMode && holder instanceof PhotoViewHolder) {
            toggle(position);
        }
    }

    /** A long press: it starts selection mode with this media, or marks it in selection mode. */
    public void startSelection(RecyclerView.ViewHolder holder, boolean isHeader, boolean isFooter, int position, int overallPosition) {
        if (holder instanceof PhotoViewHolder) {
            if (!selectionMode) {
                selectionMode = true;
                selectedItems.clear();
            }
            toggle(position);
        }
    }

    private void toggle(int position) {
        MediaItem item = getItem(position);
        if (item == null) {
            return;
        }
        if (!selectedItems.remove(item)) {
            selectedItems.add(item);
        }
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_ENTER;
        }
        return items.get(position - 1).getData() instanceof String ? TYPE_TITLE : TYPE_MEDIA;
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ENTER:
                return new EnterViewHolder(inflater.inflate(R.layout.photo_album_enter, parent, false));
            case TYPE_TITLE:
                return new TitleViewHolder(inflater.inflate(R.layout.time_title_layout, parent, false));
            default:
                return new PhotoViewHolder(inflater.inflate(R.layout.photo_item_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EnterViewHolder) {
            ((EnterViewHolder) holder).bind();
        } else if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).title.setText((String) items.get(position - 1).getData());
        } else if (holder instanceof PhotoViewHolder) {
            MediaItem item = items.get(position - 1);
            PhotoViewHolder h = (PhotoViewHolder) holder;
            Object data = item.getData();
            String thumb = data instanceof VideoBean ? ((VideoBean) data).getThumbPath() : getItemPath(item);
            Glide.with(context).load(thumb).asBitmap().placeholder(placeholder).error(placeholder).centerCrop().into(h.image);
            h.playIcon.setVisibility(data instanceof VideoBean ? View.VISIBLE : View.GONE);
            h.checkState.setVisibility(selectionMode && selectedItems.contains(item) ? View.VISIBLE : View.GONE);
        }
    }

    public class EnterViewHolder extends RecyclerView.ViewHolder {
        final ImageView albumImage;
        final TextView albumCount;

        EnterViewHolder(View itemView) {
            super(itemView);
            albumImage = (ImageView) itemView.findViewById(R.id.album_enter_img);
            albumCount = (TextView) itemView.findViewById(R.id.album_enter_count);
            albumImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (albumEnterListener != null) {
                        albumEnterListener.onAlbumEnterClick(v);
                    }
                }
            });
            if (context instanceof View.OnClickListener) {
                itemView.findViewById(R.id.collage_enter_img).setOnClickListener((View.OnClickListener) context);
            }
        }

        void bind() {
            albumCount.setText(String.valueOf(albumItems.size()));
            if (!albumItems.isEmpty()) {
                MediaItem first = albumItems.get(0);
                Object data = first.getData();
                String thumb = data instanceof VideoBean ? ((VideoBean) data).getThumbPath() : getItemPath(first);
                Glide.with(context).load(thumb).asBitmap().placeholder(placeholder).centerCrop().into(albumImage);
            } else {
                albumImage.setImageDrawable(placeholder);
            }
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TitleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.photo_title);
        }
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView playIcon;
        final FrameLayout checkState;

        PhotoViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.photo_item);
            playIcon = (ImageView) itemView.findViewById(R.id.img_play);
            checkState = (FrameLayout) itemView.findViewById(R.id.check_state);
        }
    }
}
