/*
 * Manages a row of photo slots. setPhotoPaths builds one SelectPhotoBottomItemView per path, keeps
 * the accepted paths in photoPaths, and counts them in confirmedCount, which drives the "n of m"
 * text and whether the next button is enabled. One slot at a time is current and focused. addPhoto
 * fills the current slot and moves focus to the next empty slot, wrapping to the start. A slot tap
 * moves focus, and a close-button tap first empties the slot and notifies the remove listener.
 * setPhotoPaths must run after inflation and before addPhoto or any slot action.
 */
package com.qihoo.mm.camera.collage.pick.photo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.PhotoBean;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.utils.FileUtils;

public class SelectPhotoBottomView extends LinearLayout implements SelectPhotoBottomItemView.OnItemActionListener {

    private TextView indicateText;
    private View nextButton;
    private LinearLayout contentLayout;

    /**
     * Index-aligned with photoPaths; a null in photoPaths[i] means slot i is empty.
     */
    private SelectPhotoBottomItemView[] itemViews = null;
    private OnRemoveItemListener removeListener;
    private String[] photoPaths = null;
    private int currentIndex = 0;
    private int confirmedCount = 0;

    public SelectPhotoBottomView(Context context) {
        this(context, null);
    }

    public SelectPhotoBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectPhotoBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indicateText = (TextView) findViewById(R.id.select_bottom_indicate);
        nextButton = findViewById(R.id.select_bottom_next);
        // These children are found only after inflation, so setter calls made before this point
        // would hit null fields.
        contentLayout = (LinearLayout) findViewById(R.id.select_bottom_content);
    }

    public void setOnNextListener(OnClickListener listener) {
        nextButton.setOnClickListener(listener);
    }

    public void setOnRemoveItemListener(OnRemoveItemListener listener) {
        removeListener = listener;
    }

    public void setPhotoPaths(String[] photoPaths, int startSelectIndex) {
        nextButton.setEnabled(false);
        // The caller's array is kept and edited in place: invalid entries become null, and
        // getResultPhotoPath returns this same array.
        itemViews = new SelectPhotoBottomItemView[photoPaths.length];
        this.photoPaths = photoPaths;
        confirmedCount = 0;
        for (int i = 0; i < photoPaths.length; i++) {
            itemViews[i] = new SelectPhotoBottomItemView(getContext(), i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A path counts only if it is non-empty and names an existing file; otherwise the slot
            // is left empty and its entry nulled.
            if (!TextUtils.isEmpty(this.photoPaths[i]) && FileUtils.fileExists(this.photoPaths[i])) {
                itemViews[i].setConfirmCancelFocusStatus(this.photoPaths[i]);
                confirmedCount += 1;
            } else {
                this.photoPaths[i] = null;
            }
            // With no start index given, the first empty slot becomes current. For example, paths
            // {a, null, b} focus slot 1. Once assigned, startSelectIndex is no longer -1, so later
            // empty slots do not override it.
            if (startSelectIndex == -1) {
                if (TextUtils.isEmpty(this.photoPaths[i])) {
                    currentIndex = i;
                    startSelectIndex = currentIndex;
                }
            }
            itemViews[i].setListener(this);
            contentLayout.addView(itemViews[i], params);
        }
        // If every slot is filled and no start index was given, currentIndex keeps its previous
        // value, which is 0 on the first call.
        if (startSelectIndex != -1) {
            this.currentIndex = startSelectIndex;
        }
        itemViews[currentIndex].showFocus();
        // Scrolling waits for a layout pass so the slots have positions; the listener removes
        // itself and so runs only once.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollToItem(currentIndex);
            }
        });
        if (confirmedCount > 0 && !nextButton.isEnabled()) {
            nextButton.setEnabled(true);
        }
        // The count and the total are formatted into the localized "n of m" text.
        indicateText.setText(LocaleManager.getInstance().getString(R.string.select_photo_a_number_of_instructions, confirmedCount, photoPaths.length));
    }

    @Override
    public void onItemAction(View view, int position, boolean isCancle) {
        if (isCancle) {
            itemViews[position].reset();
            // The guard keeps the count from going below zero.
            if (confirmedCount > 0) {
                indicateText.setText(LocaleManager.getInstance().getString(R.string.select_photo_a_number_of_instructions, --confirmedCount, itemViews.length));
            }
            photoPaths[position] = null;
            if (removeListener != null) {
                removeListener.onRemoveItem(view, position);
            }
            // With nothing left to submit, the next button is disabled again.
            if (confirmedCount == 0 && nextButton.isEnabled()) {
                nextButton.setEnabled(false);
            }
        }
        // reset keeps the focus bit, so cancelling the slot that is already current leaves it
        // focused.
        itemViews[currentIndex].clearFocus();
        currentIndex = position;
        itemViews[currentIndex].showFocus();
    }

    public void addPhoto(PhotoBean photoBean, int position) {
        String path = photoBean.getPath();
        if (!TextUtils.isEmpty(path) && FileUtils.fileExists(path)) {
            // Replacing the photo in a slot that is already filled leaves the count unchanged.
            boolean wasEmpty = photoPaths[currentIndex] == null;
            // The result array stores the bean's media path, while the existence check and the
            // thumbnail use getPath.
            photoPaths[currentIndex] = photoBean.getMediaPath();
            if (wasEmpty && confirmedCount < itemViews.length) {
                indicateText.setText(LocaleManager.getInstance().getString(R.string.select_photo_a_number_of_instructions, ++confirmedCount, itemViews.length));
            }
            // This also clears the slot's focus bit, so it shows the confirm frame until focus
            // returns.
            itemViews[currentIndex].setConfirmCancelFocusStatus(path);
            if (confirmedCount > 0 && !nextButton.isEnabled()) {
                nextButton.setEnabled(true);
            }
            selectNext();
        }
    }

    /**
     * Looks forward from the current slot for an empty one, then from index 0 up to it. For
     * example, with 4 slots, current 2 and only slot 0 empty, the second loop picks 0. If no slot
     * is empty, the current slot stays and its focus is shown again.
     */
    private void selectNext() {
        boolean hitEmptySlot = false;
        for (int i = currentIndex + 1; i < itemViews.length; i++) {
            if (itemViews[i].isEmptySlot()) {
                hitEmptySlot = true;
                currentIndex = i;
                break;
            }
        }
        if (!hitEmptySlot) {
            for (int i = 0; i < currentIndex; i++) {
                if (itemViews[i].isEmptySlot()) {
                    hitEmptySlot = true;
                    currentIndex = i;
                    break;
                }
            }
            itemViews[currentIndex].showFocus();
            if (hitEmptySlot) {
                // After wrapping, the strip scrolls to the slot before the new current one.
                scrollToNeighbor(false);
            }
        } else {
            // Scrolling to the slot after the new current one keeps a neighbor visible on the
            // right.
            scrollToNeighbor(true);
            itemViews[currentIndex].showFocus();
        }
    }

    private void scrollToNeighbor(boolean scrollNext) {
        int index = -1;
        if (!scrollNext) {
            // At index 0 the slot itself is the target; moving forward from the last slot leaves
            // index at -1, so no scroll happens.
            index = currentIndex >= 1 ? (currentIndex - 1) : currentIndex;
        } else if (scrollNext && (currentIndex + 1) < itemViews.length) {
            index = currentIndex + 1;
        }
        scrollToItem(index);
    }

    private void scrollToItem(int index) {
        // Scrolling happens only when the content sits directly inside a
        // SmoothScrollChildHorizontalScrollView.
        if (index != -1 && contentLayout.getParent() instanceof SmoothScrollChildHorizontalScrollView) {
            SmoothScrollChildHorizontalScrollView v = (SmoothScrollChildHorizontalScrollView) contentLayout.getParent();
            SelectPhotoBottomItemView itemView = itemViews[index];
            itemView.getPosition();
            v.smoothScrollToView(itemView);
        }
    }

    public String[] getResultPhotoPath() {
        // Returns the internal array, with nulls marking empty slots.
        return photoPaths;
    }

    public static interface OnRemoveItemListener {
        void onRemoveItem(View view, int position);
    }
}
