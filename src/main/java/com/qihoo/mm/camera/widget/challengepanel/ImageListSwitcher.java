/*
 * Shows a list of images as pages of itemsPerPage photos across the two SwitcherItemView children
 * of a ViewSwitcher, and moves to the next page every 2300 ms. setData pads the list with nulls to
 * whole pages and fills the current child with the first page. When there is more than one page,
 * it posts autoSwitchTask to the view's message queue. Each run fills the next child with the
 * following page, shows it and posts itself again. stopAutoSwitch, startAutoSwitch and detaching
 * from the window first remove any pending run.
 */
package com.qihoo.mm.camera.widget.challengepanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewSwitcher;

import com.qihoo.mm.camera.bean.ImageItem;

import java.util.Collections;
import java.util.List;

public class ImageListSwitcher extends ViewSwitcher {

    /**
     * The list object given to setData, padded in place; ChallengePanel can reach it in the
     * package and page it again after itemsPerPage changes.
     */
    List<ImageItem> items;

    private int pageIndex;
    private int pageCount;
    /**
     * Shared by every instance and also read by SwitcherItemView; ChallengePanel sets it to 3 or 4
     * in onLayout.
     */
    public static int itemsPerPage = 4;
    private final int switchIntervalMs = 2300;

    public ImageListSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<ImageItem> imageList) {
        removeCallbacks(autoSwitchTask);
        if (imageList == null || imageList.isEmpty()) {
            return;
        }
        this.items = imageList;
        // Pad the list with nulls so it fills whole pages, dropping the padding for an earlier size
        imageList.removeAll(Collections.singleton(null));
        // Example: 10 photos at 4 per page leave 2, so 2 nulls are added, giving 12 items and 3
        // pages.
        int leftCount = imageList.size() % itemsPerPage;
        if (leftCount != 0) {
            int fillNum = itemsPerPage - leftCount;
            for (int i = 0; i < fillNum; i++) {
                imageList.add(null);
            }
        }
        pageCount = imageList.size() / itemsPerPage;
        SwitcherItemView currentView = (SwitcherItemView)getCurrentView();
        // Because the padded size is a multiple of itemsPerPage, a page range [page*itemsPerPage,
        // page*itemsPerPage+itemsPerPage) never runs past the end.
        List<ImageItem> currentItems = imageList.subList(0, itemsPerPage);
        currentView.setData(currentItems);
        if (pageCount > 1) {
            // Page 0 is already on screen, so the first switch shows page 1.
            pageIndex = 1;
            postDelayed(autoSwitchTask, switchIntervalMs);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(autoSwitchTask);
    }

    private Runnable autoSwitchTask = new Runnable() {
        @Override
        public void run() {
            if (items == null || items.isEmpty() || pageCount == 0) {
                removeCallbacks(this);
                return;
            }
            // Goes back to page 0 after the last page; with 3 pages the runs show pages 1, 2, 0,
            // 1, and so on.
            pageIndex %= pageCount;
            SwitcherItemView nextView = (SwitcherItemView)getNextView();
            int fromIndex = pageIndex * itemsPerPage;
            int toIndex = itemsPerPage + fromIndex;
            List<ImageItem> subItems = items.subList(fromIndex, toIndex);
            nextView.setData(subItems);
            showNext();
            if (pageCount > 1) {
                pageIndex++;
                postDelayed(this, switchIntervalMs);
            }
        }
    };

    public void stopAutoSwitch() {
        removeCallbacks(autoSwitchTask);
    }

    public void startAutoSwitch() {
        removeCallbacks(autoSwitchTask);
        if (items == null || items.isEmpty() || pageCount == 0) {
            return;
        }
        if (pageCount > 1) {
            postDelayed(autoSwitchTask, switchIntervalMs);
        }
    }
}
