/*
 * Panel with an album strip and a template strip, plus shop, close and finish buttons that are
 * forwarded to an action listener. setAlbums runs AlbumDataBuilder once and hands the two flat
 * lists to their adapters. A template click runs TemplateSelectHandler: it selects the template's
 * album, centers the template, and brings the album into view. Selecting an album fires
 * albumSelectListener, which scrolls the template strip to the album's first template. The
 * scrollPending flag, set by selectTemplate, makes the next scroll that runs jump instead of
 * animate, and that scroll clears it. Template clicks reach this logic only after
 * setOnSelcetTemplateListener installs the handler.
 */
package com.qihoo.mm.camera.widget.template;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.collage.template.bean.Album;
import com.qihoo.mm.camera.collage.template.bean.Template;
import com.qihoo.mm.camera.widget.filterpanel.CustomLinearLayoutManager;

import java.util.List;

public class SelectTemplateLayout extends LinearLayout implements View.OnClickListener {

	private RecyclerView albumList;

	private AlbumAdapter albumAdapter;

	private TemplateAdapter templateAdapter;

	private RecyclerView templateList;

	private SelectTemplateActionListener actionListener;

	public SelectTemplateLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	public SelectTemplateLayout(final Context context) {
		super(context);
		initViews(context);
	}

	public SelectTemplateLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(final Context context) {
		setOrientation(VERTICAL);
		final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.select_template_layout, this);

		albumList = (RecyclerView) findViewById(R.id.album_list);
		final LinearLayoutManager albumLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		albumLayoutManager.setAutoMeasureEnabled(true);
		albumList.setLayoutManager(albumLayoutManager);
		// Both adapters start with null lists and show nothing until setAlbums delivers data.
		albumAdapter = new AlbumAdapter(layoutInflater, null);
		// The listener field is declared further down, but instance initializers run right after
		// super(), so it is already set when initViews runs.
		albumAdapter.setAlbumSelectListener(albumSelectListener);
		albumList.setAdapter(albumAdapter);

		templateList = (RecyclerView) findViewById(R.id.template_list);
		final LinearLayoutManager templateLayoutManager = new CustomLinearLayoutManager(context);
		templateLayoutManager.setAutoMeasureEnabled(true);
		templateList.setLayoutManager(templateLayoutManager);
		templateAdapter = new TemplateAdapter(layoutInflater, null);
		templateList.setAdapter(templateAdapter);

		findViewById(R.id.to_shop).setOnClickListener(this);
		findViewById(R.id.color_light_close).setOnClickListener(this);
		findViewById(R.id.color_light_finish).setOnClickListener(this);
	}

	public void setAlbums(final List<Album> data) {
		// A null result, for empty input, leaves both adapters showing their previous data.
		final AlbumDataBuilder.AlbumTemplateData albumTemplateData = AlbumDataBuilder.build(data);
		if (albumTemplateData != null) {
			albumAdapter.setAlbums(albumTemplateData.albums);
			templateAdapter.setTemplates(albumTemplateData.templates);
		}
	}

	/**
	 * Scrolls the template strip so the album's first template starts at the left edge. It
	 * estimates the distance as the number of items between the leftmost visible child and the
	 * target, times the item pitch (width plus both margins).
	 */
	private AlbumAdapter.OnAlbumSelectedListener albumSelectListener = new AlbumAdapter.OnAlbumSelectedListener() {

		private MarginLayoutParams layoutParams;

		@Override
		public void onAlbumSelected(final AlbumModel albumModel) {
			// Width and margins are read once from the first child and then reused. This assumes
			// every template item has the same size and margins. Nothing scrolls while the list
			// has no child.
			if (layoutParams == null) {
				if (templateList.getChildCount() == 0) {
					return;
				}
				layoutParams = (MarginLayoutParams) templateList.getChildAt(0).getLayoutParams();
			}
			// Probes x=0 first, then just past a right margin, then also past the left padding, so
			// a child is found even when the left edge falls in a gap.
			View topMostView = templateList.findChildViewUnder(0f, 0f);
			if (topMostView == null) {
				topMostView = templateList.findChildViewUnder(layoutParams.rightMargin + 1, 0f);
			}
			if (topMostView == null) {
				topMostView = templateList.findChildViewUnder(layoutParams.rightMargin + 1 + templateList.getPaddingLeft(), 0f);
			}
			if (topMostView != null) {
				RecyclerView.ViewHolder viewHolder = templateList.findContainingViewHolder(topMostView);
				final int currentTopMostVisibleViewPosition = viewHolder.getAdapterPosition();
				final int targetTemplateViewPosition = albumModel.firstTemplatePos;
				final int offsetItemsCount = targetTemplateViewPosition - currentTopMostVisibleViewPosition;
				// Example: width 100 and margins 5 give a pitch of 110. With item 3 leftmost at
				// left -40 and a target of 7, offsetX is 440 and the scroll is 440 - 5 - 40 = 395.
				// Item 7's left moves from 400 to 5, so its margin starts at 0.
				int offsetX = offsetItemsCount * (layoutParams.width + layoutParams.rightMargin + layoutParams.leftMargin);
				// Used only on the backward branch, so scrolling back to template 0 also leaves
				// the list's left padding visible.
				int topMostViewLeftPad = albumModel.firstTemplatePos == 0 ? templateList.getPaddingLeft() : 0;

				if (offsetX > 0) {
					// A programmatic selection jumps without animation and clears the flag, so
					// later scrolls animate again.
					if (scrollPending) {
						scrollPending = false;
						templateList.scrollBy(offsetX - layoutParams.leftMargin + topMostView.getLeft(), 0);
					} else {
						templateList.smoothScrollBy(offsetX - layoutParams.leftMargin + topMostView.getLeft(), 0);
					}
				} else {
					// Zero or backward offsets land here. The same example with item 7 leftmost
					// and a target of 3 gives -440 - 5 - 40 = -485.
					int topMostRightStart = topMostView.getLeft();

					if (scrollPending) {
						scrollPending = false;
						templateList.scrollBy(offsetX - layoutParams.leftMargin + topMostRightStart - topMostViewLeftPad, 0);
					} else {
						templateList.smoothScrollBy(offsetX - layoutParams.leftMargin + topMostRightStart - topMostViewLeftPad, 0);
					}
				}
			}
		}
	};

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.to_shop:
				if (actionListener != null) {
					actionListener.onShopClick();
				}
				break;
			case R.id.color_light_close:
				if (actionListener != null) {
					actionListener.onCloseClick();
				}
				break;
			case R.id.color_light_finish:
				if (actionListener != null) {
					actionListener.onFinishClick();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Overloads View.setOnClickListener with a different parameter type, so the View version stays
	 * separate; this one only routes the three buttons.
	 */
	public void setOnClickListener(final SelectTemplateActionListener listener) {
		actionListener = listener;
	}

	public interface SelectTemplateActionListener {

		void onCloseClick();

		void onFinishClick();

		void onShopClick();
	}

	/**
	 * If no template has this id, or it is already selected, no scroll runs and the flag stays set
	 * for whichever scroll comes next.
	 */
	public void selectTemplate(final Template template) {
		if (template != null && templateAdapter != null) {
			scrollPending = true;
			templateAdapter.selectTemplate(template);
		}
	}

	//为 true 时下一次滚动直接跳转，不使用平滑滚动
	private boolean scrollPending;

	/**
	 * Goes through the album adapter, so a change of album also scrolls the template strip.
	 */
	public void selectAlbum(final String albumId) {
		albumAdapter.selectAlbumById(albumId);
	}

	/**
	 * Without this call, template clicks still move the highlight but do not sync the album,
	 * scroll or call back, because the adapter has no click listener.
	 */
	public void setOnSelcetTemplateListener(final OnTemplateSelectedListener listener) {

		templateAdapter.setOnTemplateClickListener(new TemplateSelectHandler(listener));
	}

	public interface OnTemplateSelectedListener {

		void onTemplateSelected(Template template);
	}

	public class TemplateSelectHandler implements TemplateAdapter.OnTemplateClickListener {

		private OnTemplateSelectedListener listener;

		public TemplateSelectHandler(final OnTemplateSelectedListener listener) {
			this.listener = listener;
		}

		@Override
		public void onTemplateClick(final TemplateModel templateModel) {//template 被点击
			//1.切换至目标组/相册
			albumAdapter.selectAlbumById(templateModel.data.albumId);
			//2.滚动列表至选中 template 至中间
			scrollTemplateListTo(templateModel.position);
			//3.选中相册不在可见区域时，滚动相册列表使其居中
			ensureAlbumVisible(albumAdapter.indexOfAlbum(templateModel.data.albumId));
			//回调选中的模板
			if (listener != null) {
				listener.onTemplateSelected(templateModel.data);
			}
		}

		private void scrollTemplateListTo(final int position) {
			scrollToCenter(position, templateList);
		}

		/**
		 * A missing holder means the album is not laid out, so the list scrolls to it; a laid-out
		 * one scrolls only when it is clipped at either edge. An index of -1 reaches
		 * scrollToCenter, which ignores it.
		 */
		private void ensureAlbumVisible(final int albumPosition) {
			final RecyclerView.ViewHolder albumHolder = albumList.findViewHolderForAdapterPosition(albumPosition);
			if (albumHolder == null) {
				scrollToCenter(albumPosition, albumList);
			} else if (albumHolder.itemView.getLeft() < 0 || albumHolder.itemView.getRight() > albumList.getWidth()) {
				scrollToCenter(albumPosition, albumList);
			}
		}

		/**
		 * Centers the target item horizontally. If the item is laid out, the list scrolls by the
		 * gap between its center and the list's center. Otherwise the position is estimated from
		 * the leftmost visible child and the item pitch, as in albumSelectListener, with
		 * half-width corrections.
		 */
		private void scrollToCenter(final int targetPosition, final RecyclerView targetList) {
			if (targetPosition < 0 || targetList.getChildCount() == 0) {
				return;
			}
			final int center = targetList.getWidth() >>> 1;
			// The pitch comes from the first child's params and is assumed to hold for every item.
			final MarginLayoutParams lp = (MarginLayoutParams) targetList.getChildAt(0).getLayoutParams();
			final RecyclerView.ViewHolder holder = targetList.findViewHolderForAdapterPosition(targetPosition);
			View tv = null, topMostView;
			if (holder == null) {
				topMostView = targetList.findChildViewUnder(0f, 0f);
				if (topMostView == null) {
					topMostView = targetList.findChildViewUnder(lp.rightMargin + 1, 0f);
				}
				if (topMostView == null) {
					topMostView = targetList.findChildViewUnder(lp.rightMargin + 1 + targetList.getPaddingLeft(), 0f);
				}
				if (topMostView != null) {
					final RecyclerView.ViewHolder viewHolder = targetList.findContainingViewHolder(topMostView);
					final int offset = targetPosition - viewHolder.getAdapterPosition();
					int offsetX = offset * (lp.width + lp.rightMargin + lp.leftMargin);
					if (offsetX > 0) {
						if (scrollPending) {
							// Target center estimated as the leftmost child's left plus offsetX
							// plus half its width, minus the list's half width and the left
							// margin.
							targetList.scrollBy(offsetX - lp.leftMargin + topMostView.getLeft() - (targetList.getWidth() >>> 1) + (topMostView.getWidth() >>> 1), 0);
							scrollPending = false;
						} else {
							targetList.smoothScrollBy(offsetX - lp.leftMargin + topMostView.getLeft() - (targetList.getWidth() >>> 1) + (topMostView.getWidth() >>> 1), 0);
						}
					} else {
						if (scrollPending) {
							// Backward case measured from the leftmost child's right edge less
							// half its width, with the margin added instead of subtracted.
							targetList.scrollBy(lp.leftMargin + offsetX + topMostView.getRight() - (targetList.getWidth() >>> 1) - (topMostView.getWidth() >>> 1), 0);
							scrollPending = false;
						} else {
							targetList.smoothScrollBy(lp.leftMargin + offsetX + topMostView.getRight() - (targetList.getWidth() >>> 1) - (topMostView.getWidth() >>> 1), 0);
						}
					}
				}
			} else {
				tv = holder.itemView;
				// Example: a list 1080 wide has its center at 540; an item at left 700 and 100
				// wide has its center at 750, so the list scrolls by 210.
				final int viewStart = tv.getLeft() + (tv.getWidth() >>> 1);
				// An item already centered causes no scroll and leaves scrollPending unchanged.
				if (center != viewStart) {
					if (scrollPending) {
						targetList.scrollBy(viewStart - center, 0);
						scrollPending = false;
					} else {
						targetList.smoothScrollBy(viewStart - center, 0);
					}
				}
			}
		}
	}
}
