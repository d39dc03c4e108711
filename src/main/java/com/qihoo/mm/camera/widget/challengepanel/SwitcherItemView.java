/*
 * One page of the image switcher: a row of four image slots from an inflated layout, each bound to
 * the ImageItem at the same position in the page. setData keeps the page list and loads each
 * item's smallUrl with Glide, center-cropped and cached from source, with a default drawable as
 * both placeholder and error image. A null item or an empty URL clears its slot instead. A tap on
 * a slot passes the item at that position to the OnItemClickListener. hideGap removes the fourth
 * slot and its spacer when pages hold three photos.
 */
package com.qihoo.mm.camera.widget.challengepanel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.ImageItem;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.List;

public class SwitcherItemView extends LinearLayout implements View.OnClickListener {

    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private ImageView image4;
    private Space gapSpace;
    private Drawable placeholderDrawable;
    private Context context;
    private OnItemClickListener itemClickListener;
    /**
     * The page last given to setData; taps look up their item here by slot position.
     */
    private List<ImageItem> items;

    public SwitcherItemView(Context context) {
        this(context, null);
    }

    public SwitcherItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitcherItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        placeholderDrawable = null;
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_imgs_switcher, this, true);
        image1 = (ImageView)findViewById(R.id.item_1);
        image2 = (ImageView)findViewById(R.id.item_2);
        image3 = (ImageView)findViewById(R.id.item_3);
        image4 = (ImageView)findViewById(R.id.item_4);
        gapSpace = (Space)findViewById(R.id.item_gap_3);
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        image4.setOnClickListener(this);
        // Loaded once from the application context and used by every Glide request of this view.
        placeholderDrawable = AppContextHolder.getContext().getDrawable(R.drawable.ic_photo_default_100dp);
    }

    public void setData(List<ImageItem> items) {
        this.items = items;
        bindPhoto(image1, items.get(0));
        bindPhoto(image2, items.get(1));
        bindPhoto(image3, items.get(2));
        // With three photos per page the list has only three items, so the fourth slot is left
        // unbound.
        if (ImageListSwitcher.itemsPerPage >= 4) {
            bindPhoto(image4, items.get(3));
        }
    }

    public void hideGap() {
        image4.setVisibility(GONE);
        gapSpace.setVisibility(GONE);
    }

    private void bindPhoto(ImageView imageView, ImageItem item) {
        if (item == null || TextUtils.isEmpty(item.smallUrl)) {
            // Clears the slot so that a photo from a page shown earlier in this reused view does
            // not stay behind in a padding slot.
            imageView.setImageBitmap(null);
        } else {
            Glide.with(context).load(item.smallUrl).asBitmap().centerCrop()
                    .placeholder(placeholderDrawable).error(placeholderDrawable).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.item_1:
                // A slot that holds padding passes a null item to the listener.
                itemClickListener.onPhotoClick(items.get(0));
                break;
            case R.id.item_2:
                itemClickListener.onPhotoClick(items.get(1));
                break;
            case R.id.item_3:
                itemClickListener.onPhotoClick(items.get(2));
                break;
            case R.id.item_4:
                itemClickListener.onPhotoClick(items.get(3));
                break;
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Implemented by ChallengePanel, which passes the item on to its controller.
     */
    public interface OnItemClickListener {
        void onPhotoClick(ImageItem item);
    }
}
