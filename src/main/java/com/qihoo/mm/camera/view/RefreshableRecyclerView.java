/*
 * Builds a vertical list that reports when the user has scrolled to the end and scrolling has
 * settled. Construction fixes a vertical LinearLayoutManager, a FilterItemAnimator and an internal
 * scroll listener. The public setLayoutManager does nothing, so the listener's position math
 * always reads the manager set here. The end-of-list callback is registered through
 * setOnPullUpToLoadingListener.
 */
package com.qihoo.mm.camera.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.qihoo.mm.camera.widget.filterpanel.FilterItemAnimator;

public class RefreshableRecyclerView extends RecyclerView {

	private PullUpToLoadingListener pullUpListener;
	private LinearLayoutManager layoutManager;

	public interface PullUpToLoadingListener {
		public void onPullUpToLoading();
	}

	public RefreshableRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RefreshableRecyclerView(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		layoutManager = new LinearLayoutManager(context,
				LinearLayoutManager.VERTICAL, false);
		// Calls super directly because this class's own setLayoutManager override ignores its
		// argument.
		super.setLayoutManager(layoutManager);
		ItemAnimator animator = new FilterItemAnimator();
		setItemAnimator(animator);
		addOnScrollListener(new PullUpScrollListener());
	}

	private class PullUpScrollListener extends RecyclerView.OnScrollListener {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);

			int childCount = recyclerView.getChildCount();
			int firstPosi = layoutManager.findFirstVisibleItemPosition();
			int visibleTotalCount = layoutManager.getItemCount();
			// True when the last attached child is the last adapter item: 5 children starting at
			// position 15, against 20 items, gives 20 == 20.
			boolean totalSatified = childCount + firstPosi == visibleTotalCount;

			// Fires only when scrolling becomes idle on a non-empty list, and again on every later
			// idle state while the list is still at the end.
			if (newState == RecyclerView.SCROLL_STATE_IDLE && totalSatified
					&& visibleTotalCount != 0 && pullUpListener != null) {
				pullUpListener.onPullUpToLoading();
			}

		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}
	}

	/**
	 * 不再允许设置layout manager
	 */
	@Deprecated
	@Override
	public void setLayoutManager(LayoutManager layout) {
	}

	public void setOnPullUpToLoadingListener(PullUpToLoadingListener listener) {
		this.pullUpListener = listener;
	}

}
