/*
 * Renders one cell of the sticker grid and turns taps on it into callback events. bind first picks
 * one of the eight display states from the item's type and download status. Each show method
 * records that state in the state field and sets the download icon, the progress ring, the
 * full-progress overlay and the background. The click listener reads state when the tap happens,
 * not when bind ran, so a later show call changes what the next tap does. Last, bind loads the
 * icon from a resource or through Glide.
 */
package com.qihoo.mm.camera.ui.fu.holder;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo.mm.camera.ui.fu.callback.StickerItemCallback;
import com.qihoo.mm.camera.ui.fu.view.StickerProgress;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;

public class StickerItemHolder extends RecyclerView.ViewHolder {

    /**
     * Display states picked by bind; DOWNLOADING, WAITING and UNZIP have no branch in the click
     * listener, so taps in those states do nothing.
     */
    public enum State {
        UN_DOWNLOAD,
        DOWNLOADING,
        DOWNLOAD_SELECTED,
        DOWNLOAD_UNSELECTED,
        DELETE_BUTTON,
        WAITING,
        UNZIP,
        DEFAULT_DRAWABLE
    }

    /**
     * Used directly for DEFAULT_DRAWABLE items and as both placeholder and error image when the
     * icon is loaded through Glide.
     */
    private Drawable defaultDrawable = null;
    private final StickerProgress progress;
    private final ImageView icon;
    private final RelativeLayout container;
    private final ImageView downloadIcon;
    private final View maxProgressView;
    /**
     * Written only by the show methods and read by the click listener at tap time.
     */
    public State state;

    public StickerItemHolder(View itemView) {
        super(itemView);
        this.defaultDrawable = AppContextHolder.getResources().getDrawable(R.drawable.ic_sticker_default_40dp);
        this.progress = (StickerProgress) itemView.findViewById(R.id.sp_progress);
        this.icon = (ImageView) itemView.findViewById(R.id.iv_sticker);
        this.container = (RelativeLayout) itemView.findViewById(R.id.rl_sticker);
        this.downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download_icon);
        // The download arrow is set once here; the show methods only toggle its visibility.
        this.downloadIcon.setImageResource(R.mipmap.ic_down_24dp);
        this.maxProgressView = itemView.findViewById(R.id.v_max_progress);
    }

    /**
     * Item type is checked first, so delete, local and default items ignore downloadStatus; for
     * the rest, status 4 shows downloaded, 2 downloading, 1 waiting, 3 unzipping, and any other
     * value, 0 included, shows not downloaded.
     */
    public void bind(final DynStickerItem item, final int newPosition, final StickerItemCallback callback) {
        if (item.itemType == DynStickerItem.StickerItemType.DELETE_BUTTON) {
            showDeleteButton();
        } else if (item.itemType == DynStickerItem.StickerItemType.LOCAL_STICKER) {
            if (item.selected) {
                showDownloadSelected();
            } else {
                showDownloadUnselected();
            }
        } else if (item.itemType == DynStickerItem.StickerItemType.DEFAULT_DRAWABLE) {
            showDefaultDrawable();
        } else if (item.downloadStatus == 4) {
            if (item.selected) {
                showDownloadSelected();
            } else {
                showDownloadUnselected();
            }
        } else if (item.downloadStatus == 2) {
            showDownloading(item);
        } else if (item.downloadStatus == 1) {
            showWaiting();
        } else if (item.downloadStatus == 3) {
            showUnzipping();
        } else {
            showUnDownload();
        }
        // The listener is replaced on every bind so a recycled holder reports the item and
        // position it is bound to now.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    if (state == State.DOWNLOAD_SELECTED) {
                        if (callback != null) {
                            callback.onItemDeselected(item, newPosition);
                        }
                    } else if (state == State.DOWNLOAD_UNSELECTED) {
                        if (item.itemType == DynStickerItem.StickerItemType.LOCAL_STICKER) {
                            if (callback != null) {
                                callback.onItemSelected(item, newPosition);
                            }
                        } else if (FileUtils.fileExists(item.getZipPath())) {
                            if (callback != null) {
                                callback.onItemSelected(item, newPosition);
                            }
                        } else if (callback != null) {
                            // Marked as downloaded but the zip is missing
                            callback.onRedownloadClicked(item, newPosition);
                        }
                    } else if (state == State.UN_DOWNLOAD) {
                        if (callback != null) {
                            callback.onDownloadClicked(item, newPosition);
                        }
                    } else if (state == State.DELETE_BUTTON) {
                        if (callback != null) {
                            // The selection is cleared before the delete event is sent.
                            callback.onClearSelection();
                            callback.onDeleteClicked();
                        }
                    } else if (state == State.DEFAULT_DRAWABLE) {
                        // This toast only appears when a callback was passed, since the whole
                        // dispatch sits inside the null check.
                        ToastHelper.getInstance().show(R.string.sticker_check_network);
                    }
                }
            }
        });
        // Delete and default items use fixed drawables, while remote stickers load imgName through
        // Glide.
        if (item.itemType == DynStickerItem.StickerItemType.DELETE_BUTTON) {
            this.icon.setImageDrawable(AppContextHolder.getResources().getDrawable(R.drawable.ic_delete));
        } else if (item.itemType == DynStickerItem.StickerItemType.LOCAL_STICKER) {
            // For local stickers the item's position field is passed as a drawable resource id.
            this.icon.setImageDrawable(AppContextHolder.getResources().getDrawable(item.position));
        } else if (item.itemType == DynStickerItem.StickerItemType.DEFAULT_DRAWABLE) {
            this.icon.setImageDrawable(this.defaultDrawable);
        } else {
            Glide.with(AppContextHolder.getContext()).load(item.imgName).asBitmap().placeholder(this.defaultDrawable).error(this.defaultDrawable).centerCrop().into(this.icon);
        }
    }

    private void showDefaultDrawable() {
        this.state = State.DEFAULT_DRAWABLE;
        this.downloadIcon.setVisibility(View.VISIBLE);
        this.progress.setVisibility(View.GONE);
        this.maxProgressView.setVisibility(View.VISIBLE);
        // Holders are recycled, so every show method sets all four views; a zero color clears the
        // highlight that only showDownloadSelected applies.
        this.container.setBackgroundColor(0);
    }

    private void showUnzipping() {
        this.state = State.UNZIP;
        this.downloadIcon.setVisibility(View.GONE);
        this.container.setBackgroundColor(0);
        this.progress.setVisibility(View.VISIBLE);
        this.maxProgressView.setVisibility(View.GONE);
        // Unzipping shows a fixed progress past the download range
        this.progress.setProgress(92.0f);
    }

    private void showWaiting() {
        this.state = State.WAITING;
        this.downloadIcon.setVisibility(View.GONE);
        this.progress.setVisibility(View.GONE);
        this.maxProgressView.setVisibility(View.VISIBLE);
        this.container.setBackgroundColor(0);
    }

    private void showDeleteButton() {
        this.state = State.DELETE_BUTTON;
        this.downloadIcon.setVisibility(View.GONE);
        this.container.setBackgroundColor(0);
        this.progress.setVisibility(View.GONE);
        this.maxProgressView.setVisibility(View.GONE);
    }

    public void showUnDownload() {
        this.state = State.UN_DOWNLOAD;
        this.downloadIcon.setVisibility(View.VISIBLE);
        this.progress.setVisibility(View.GONE);
        this.maxProgressView.setVisibility(View.VISIBLE);
        this.container.setBackgroundColor(0);
    }

    public void showDownloading(DynStickerItem item) {
        this.state = State.DOWNLOADING;
        this.downloadIcon.setVisibility(View.GONE);
        this.container.setBackgroundColor(0);
        this.progress.setVisibility(View.VISIBLE);
        this.maxProgressView.setVisibility(View.GONE);
        // The download itself fills the progress up to 83%
        this.progress.setProgress((float) ((((double) item.downloadSize) / item.zipSize) * 83.0d));
    }

    public void showDownloadSelected() {
        this.state = State.DOWNLOAD_SELECTED;
        this.downloadIcon.setVisibility(View.GONE);
        this.progress.setVisibility(View.GONE);
        this.maxProgressView.setVisibility(View.GONE);
        // Only the selected state gets a background drawable, and it marks the selected cell.
        this.container.setBackgroundResource(R.drawable.shape_gallery_item_background);
    }

    public void showDownloadUnselected() {
        this.state = State.DOWNLOAD_UNSELECTED;
        this.downloadIcon.setVisibility(View.GONE);
        this.progress.setVisibility(View.GONE);
        this.maxProgressView.setVisibility(View.GONE);
        this.container.setBackgroundColor(0);
    }
}
