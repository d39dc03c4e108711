/*
 * A single slot in the bottom strip of picked photos: an image with a close button, whose frame
 * shows whether the slot holds a confirmed photo and whether it has focus. The two flags live in
 * the status bit field. updateStatus and setImagePath turn them into visuals, loading a confirmed
 * path through Glide as a square, center-cropped thumbnail. Taps on the slot and on its close
 * button both go to one OnItemActionListener with the slot's position, and the close button is
 * flagged as a cancel.
 */
package com.qihoo.mm.camera.collage.pick.photo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class SelectPhotoBottomItemView extends FrameLayout implements View.OnClickListener {
    private ImageView imageView;
    private View closeView;
    private String imagePath;
    // bit 0: confirmed, bit 1: focused
    private int status = 0;
    private OnItemActionListener listener;
    private int imageSize;
    /**
     * Stays -1 when the three-argument constructor is used.
     */
    private int position = -1;

    public SelectPhotoBottomItemView(Context context, int position) {
        this(context, null, 0, position);
    }

    public SelectPhotoBottomItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public SelectPhotoBottomItemView(Context context, AttributeSet attrs, int defStyleAttr, int position) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.select_bottom_item_layout, this);
        imageView = (ImageView) view.findViewById(R.id.select_bottom_item_image);
        closeView = view.findViewById(R.id.select_bottom_item_x);
        closeView.setOnClickListener(this);
        setOnClickListener(this);
        // Runs before position and imageSize are assigned; with status 0 it only hides the close
        // button and sets the normal frame, so it needs neither of them.
        updateStatus(false);
        this.position = position;
        imageSize = ScreenUtil.dpToPx(context, 55);
    }

    public String getImagPath() {
        return imagePath;
    }

    public boolean isConfirmed() {
        return (status & 0b1) == 1;
    }

    public boolean isFocused() {
        return (status & 0b10) == 0b10;
    }

    /**
     * Exactly the negation of isConfirmed; the focus bit has no effect on emptiness.
     */
    public boolean isEmptySlot() {
        return (status & 0b1) == 0;
    }

    public void showFocus() {
        // The guard avoids resetting the background when the slot is already focused.
        if ((status & 0b10) != 0b10) {
            status |= 0b10;
            imageView.setBackgroundResource(R.drawable.select_focus_line_case);
        }
    }

    public void clearFocus() {
        if ((status & 0b10) == 0b10) {
            status &= ~0b10;
            // On losing focus, the frame goes back to the one that matches the confirmation bit.
            if (isConfirmed()) {
                imageView.setBackgroundResource(R.drawable.select_confirm_line_case);
            } else {
                imageView.setBackgroundResource(R.drawable.select_normal_line_case);
            }
        }
    }

    public void reset() {
        // Shifting right and then left clears only bit 0. For example, 0b11 becomes 0b10, so a
        // cancelled slot that was focused keeps its focus bit and gets the focus frame.
        status = (status >> 1) << 1;
        imagePath = null;
        updateStatus(false);
    }

    public void setConfirmStatus(String path) {
        status |= 0b1;
        imagePath = path;
        updateStatus(true);
    }

    public void setConfirmCancelFocusStatus(String path) {
        // Unlike setConfirmStatus, this overwrites the whole field with 0b1, which drops the focus
        // bit, so a later showFocus will redraw the focus frame.
        status = 0b1;
        imagePath = path;
        updateStatus(true);
    }

    public void updateStatus(boolean isConfirmed) {
        if (isConfirmed) {
            // Reuses the stored path, so callers must assign imagePath before passing true.
            setImagePath(imagePath);
        } else {
            closeView.setVisibility(GONE);
            imageView.setImageBitmap(null);
            if (isFocused()) {
                imageView.setBackgroundResource(R.drawable.select_focus_line_case);
            } else {
                imageView.setBackgroundResource(R.drawable.select_normal_line_case);
            }
        }
    }

    public void setImagePath(String path) {
        closeView.setVisibility(VISIBLE);
        // An empty path still shows the close button and the confirm frame, but starts no load and
        // leaves the current image in place.
        if (!TextUtils.isEmpty(path)) {
            Glide.with(imageView.getContext())
                    .load(path)
                    .asBitmap()
                    .override(imageSize, imageSize)
                    .centerCrop()
                    .into(imageView);

        }
        // Replaces whatever frame was shown, including the focus frame, whatever the focus bit
        // says.
        imageView.setBackgroundResource(R.drawable.select_confirm_line_case);
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        boolean isCancle = false;
        // Only the close button's id marks a cancel; a tap on the slot itself reports false.
        switch (v.getId()) {
            case R.id.select_bottom_item_x: {
                isCancle = true;
            }
            break;
            default:
                break;
        }
        if (listener != null) {
            listener.onItemAction(v, position, isCancle);
        }
    }

    public int getPosition() {
        return position;
    }

    public static interface OnItemActionListener {
        void onItemAction(View view, int position, boolean isCancle);
    }
}
