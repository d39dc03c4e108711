/*
 * Fills one page's horizontal row of face-swap items and turns taps into listener calls. Each
 * cell's look follows the item's downloadStatus and selected flags. Status 4 shows the cover at
 * full opacity with no download icon, any other status dims the cover to 0.4 and shows the icon,
 * and a selected item shows the select icon. A tap on a status 4 item that is not yet selected
 * calls onItemSelected, a tap on a status 0 item calls onItemDownload, and every other tap does
 * nothing. SwapFaceLayout changes the flags and then has the page redraw.
 */
package com.qihoo.mm.camera.faceswap.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;
import com.qihoo.mm.camera.glide.RoundedCornerTransform;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.List;

/**
 * <b>换脸素材列表的Recycler Adapter</b>
 * <p>
 */
public class FaceSwapEditAdapter extends RecyclerView.Adapter {

  private List<FaceSwapItem> items;
  private EditItemListener listener;
  /**
   * Fetched once in the constructor and shared by all cells as both the placeholder and the error
   * image.
   */
  private final Drawable placeholderDrawable;

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindEditHolder((EditViewHolder) holder, position);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createEditHolder(parent, viewType);
  }

  public FaceSwapEditAdapter(List<FaceSwapItem> items, EditItemListener listener) {
    this.items = items;
    this.listener = listener;
    placeholderDrawable = AppContextHolder.getContext().getDrawable(R.drawable.ic_faceswap_default_100dp);
  }

  /**
   * viewType is ignored because every cell uses the same layout, which is inflated with
   * attachToRoot false since RecyclerView attaches it.
   */
  public EditViewHolder createEditHolder(ViewGroup parent, int viewType) {
    View view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.item_swap_face_edit, parent, false);
    return new EditViewHolder(view);
  }

  public void bindEditHolder(EditViewHolder holder, int position) {
    final FaceSwapItem item = items.get(position);
    if (item.downloadStatus == 4) {
      holder.coverImage.setAlpha(1.0f);
      holder.downloadIcon.setVisibility(View.GONE);
    } else {
      holder.coverImage.setAlpha(0.4f);
      holder.downloadIcon.setVisibility(View.VISIBLE);
    }
    holder.titleView.setText(item.name);

    if (item.selected) {
      holder.selectIcon.setVisibility(View.VISIBLE);
    } else {
      holder.selectIcon.setVisibility(View.GONE);
    }

    Context context = holder.coverImage.getContext();
    // A fixed 64dp converted to pixels is passed to RoundedCornerTransform after CenterCrop, in
    // the place where FaceSwapItemHolder passes its computed cell width.
    int size = ScreenUtil.dpToPx(64);
    Glide
        .with(context)
        .load(item.smallImg)
        .asBitmap()
        .transform(new BitmapTransformation[] {new CenterCrop(context), new RoundedCornerTransform(context, size)})
        .placeholder(placeholderDrawable)
        .error(placeholderDrawable)
        .into(holder.coverImage);


    // The listener is replaced on every bind, so a recycled view always acts on its current item.
    // The status and selected flags are read when the tap happens, not when the cell is bound.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (listener != null) {
          if (item.downloadStatus == 4) {
            if (!item.selected) {
              listener.onItemSelected(item);
            }
          } else if (item.downloadStatus == 0) {
            listener.onItemDownload(item);
          }
        }
      }
    });
  }

  @Override public int getItemCount() {
    return items != null ? items.size() : 0;
  }

  /**
   * Looks up the four child views once per inflated cell, so bindEditHolder does not search the
   * layout on each bind.
   */
  static class EditViewHolder extends RecyclerView.ViewHolder {
    ImageView coverImage;
    TextView titleView;
    ImageView downloadIcon;
    ImageView selectIcon;

    EditViewHolder(View itemView) {
      super(itemView);
      coverImage = (ImageView) itemView.findViewById(R.id.item_swap_face_edit_image);
      titleView = (TextView) itemView.findViewById(R.id.item_swap_face_edit_title);
      downloadIcon = (ImageView) itemView.findViewById(R.id.item_swap_face_edit_download);
      selectIcon = (ImageView) itemView.findViewById(R.id.item_swap_face_edit_select_image);
    }
  }

  public interface EditItemListener {
    void onItemSelected(FaceSwapItem item);

    void onItemDownload(FaceSwapItem item);
  }
}
