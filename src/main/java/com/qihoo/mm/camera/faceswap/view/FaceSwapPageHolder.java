/*
 * Builds and fills one ViewPager page that holds a horizontal RecyclerView of a group's items.
 * createPage must run before bindPage, since createPage makes the RecyclerView that bindPage gives
 * a new FaceSwapEditAdapter. refresh redraws that adapter after item flags change, and
 * scrollToPosition brings a given item into view. The position field records which group the page
 * shows, so SwapFaceLayout can find the page among the pager's children.
 */
package com.qihoo.mm.camera.faceswap.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapGroup;
import com.qihoo.mm.camera.view.InterceptInViewPagerRecyclerView;
import com.qihoo360.mobilesafe.util.ScreenUtil;

/**
 * <b>分页上的每个页面的持有者</b>
 * <p>
 * <p>
 */

public class FaceSwapPageHolder {

  private InterceptInViewPagerRecyclerView recyclerView;
  private FaceSwapEditAdapter itemAdapter;
  int position;

  public View createPage(ViewGroup container, int position) {
    View pageView = ((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.layout_swap_face_page, container, false);
    recyclerView = (InterceptInViewPagerRecyclerView) pageView.findViewById(R.id.rv_swap_face_page);
    recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext(), LinearLayoutManager.HORIZONTAL, false));
    return pageView;
  }

  public void bindPage(FaceSwapGroup group, int position, FaceSwapEditAdapter.EditItemListener listener) {
    this.position = position;
    // A fresh adapter is made on every bind, so a reused page view drops the previous group's
    // items.
    itemAdapter = new FaceSwapEditAdapter(group.items, listener);
    recyclerView.setAdapter(itemAdapter);
  }

  public void refresh() {
    if (itemAdapter != null) {
      itemAdapter.notifyDataSetChanged();
    }
  }

  public void scrollToPosition(final int offset) {
    if (itemAdapter == null || offset < 0 || offset > itemAdapter.getItemCount() - 1) {
      return;
    }

    // Posting defers the measurement until the row has been laid out, so child positions and
    // widths are current.
    recyclerView.post(new Runnable() {
      @Override public void run() {
        if (recyclerView.getLayoutManager() == null) {
          return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
          return;
        }

        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int lastPos = layoutManager.findLastVisibleItemPosition();

        View first = recyclerView.getChildAt(firstPos);
        View last = recyclerView.getChildAt(lastPos);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) first.getLayoutParams();
        int margin = params.leftMargin;
        // span is the width one cell takes including both margins; for example, margins of 8 and 8
        // around a 100 px cell give 116.
        int span = margin + params.rightMargin + first.getWidth();
        int left = first.getLeft();
        int right = last.getRight();
        int screenWidth = ScreenUtil.getScreenWidth();

        // A target at or before the first visible cell scrolls back by whole spans plus the first
        // cell's left edge. For example, firstPos 5, offset 3 and left -40 give 116 * 2 + 40 =
        // 272, passed as -272. A target at or after the last visible cell scrolls forward so the
        // last cell's right edge meets the screen edge, plus one span per extra cell. Targets
        // strictly between the two do not scroll.
        if (offset <= firstPos) {
          int scroll = span * (firstPos - offset) - left;
          recyclerView.scrollBy(-scroll, 0);
        } else if (offset >= lastPos) {
          if (offset == lastPos) {
            int scroll = right - screenWidth;
            recyclerView.scrollBy(scroll, 0);
          } else {
            int scroll = (right - screenWidth) + span * (offset - lastPos);
            recyclerView.scrollBy(scroll, 0);
          }
        }
      }
    });
  }
}
