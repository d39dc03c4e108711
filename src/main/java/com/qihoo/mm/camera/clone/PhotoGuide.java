/*
 * Shows a two-page help guide for photo cloning in a swipeable pager, with one dot per page and a
 * close button that appears once the last page is reached. create builds the guide, and bind,
 * called once with the inflated help layout, finds the views, adds the dots and installs the
 * adapter. As pages change, the dots and the close button are updated. The second page's text is
 * styled as a warning.
 */
package com.qihoo.mm.camera.clone;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.widget.SafetyViewPager;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class PhotoGuide {
	/**
	 * Page texts. The dot count comes from this array while the page count comes from imageIds, so
	 * both must keep the same length.
	 */
	private int[] textIds = new int[] {R.string.choose_3_7_photos, R.string.frame_too_close};
	private int[] imageIds = new int[] {R.drawable.ic_photo_clone_01, R.drawable.ic_photo_clone_02};

	private Context context;

	private PhotoGuide(Context context) {
		this.context = context;
	}

	private View closeButton;
	private SafetyViewPager viewPager;
	private LinearLayout indicatorLayout;

	public static PhotoGuide create(Context context) {
		return new PhotoGuide(context);
	}

	public void bind(View helperLayout) {
		closeButton = helperLayout.findViewById(R.id.clone_i_know);
		// Stays hidden until the last page is selected and is never hidden again here. Because the
		// listener is not called for the first page shown, the user has to swipe to reveal it.
		closeButton.setVisibility(View.INVISIBLE);

		viewPager = (SafetyViewPager)helperLayout.findViewById(R.id.vp_clone_guides_layout);
		indicatorLayout = (LinearLayout)helperLayout.findViewById(R.id.ll_clone_guide_layout);
		addIndicators();
		viewPager.setAdapter(new PhotoPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				// 切换指示灯
				int indicatorCount = indicatorLayout.getChildCount();
				// Highlights the dot whose index equals the selected page and resets all the
				// others.
				for (int i = 0; i < indicatorCount; ++i) {
					ImageView indicator = (ImageView)indicatorLayout.getChildAt(i);
					if (i == position) {
						indicator.setImageResource(R.drawable.icon_clone_helper_indicator_selected);
					} else {
						indicator.setImageResource(R.drawable.icon_clone_helper_indicator_normal);
					}
				}

				// 如果是最后一页，设置关闭按钮可见
				if (position == viewPager.getAdapter().getCount() - 1) {
					// With two pages, this happens when page 1 is selected.
					closeButton.setVisibility(View.VISIBLE);
				}

				// Logs the same stats event for every page change.
				StatsReporter.report(26506);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Adds a 10dp square dot per page with a 4dp gap on its right. The first dot starts selected
	 * because no page-change call marks the initial page.
	 */
	private void addIndicators() {
		int count = textIds.length;
		int length = ScreenUtil.dpToPx(AppContextHolder.getContext(), 10);
		int margin = ScreenUtil.dpToPx(AppContextHolder.getContext(), 4);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(length, length);
		lp.rightMargin = margin;
		lp.rightMargin = margin;

		for (int i = 0; i < count; ++i) {
			ImageView indicator = new ImageView(context);
			indicator.setScaleType(ImageView.ScaleType.FIT_XY);
			indicatorLayout.addView(indicator, lp);
			if (i == 0) {
				indicator.setImageResource(R.drawable.icon_clone_helper_indicator_selected);
			} else {
				indicator.setImageResource(R.drawable.icon_clone_helper_indicator_normal);
			}
		}
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageIds.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pos) {
			// Each call inflates a fresh page view, so the styling applied to page 1 cannot carry
			// over to page 0.
			LayoutInflater inflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemLayout = inflater.inflate(R.layout.item_clone_guide, container, false);

			AppCompatImageView imageView = (AppCompatImageView)itemLayout.findViewById(R.id.iv_clone_guide_item);
			TextView itemTextView = (TextView)itemLayout.findViewById(R.id.tv_clone_guide_item);
			TextView itemCautionTextView = (TextView)itemLayout.findViewById(R.id.tv_clone_guide_item_caution);

			// Page 1 gets colored text with a circle drawable to its left.
			if (pos == 1) {
				itemTextView.setTextColor(context.getResources().getColor(
						R.color.color_FC5959));
				itemTextView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.circle_clone_helper, 0, 0, 0);
			}
			imageView.setImageResource(imageIds[pos]);
			itemTextView.setText(textIds[pos]);
			// The caution line is never shown in this guide.
			itemCautionTextView.setVisibility(View.GONE);

			container.addView(itemLayout);
			return itemLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view, which is also the key object returned by instantiateItem.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
