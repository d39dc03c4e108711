/*
 * Shows a swipeable five-page help guide for the clone capture screen, with a row of dot
 * indicators and a close button that appears once the last page is reached. create builds the
 * guide for a mode, and bind must then be called once with the inflated help layout. bind finds
 * the views, adds one dot per page, installs the page adapter and listens for page changes. In
 * VIDEO mode the first and fourth pages use different text and images, and tapping the first
 * page's image opens a tutorial video.
 */
package com.qihoo.mm.camera.clone;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class CaptureGuide {

	/**
	 * Page texts indexed by page position. addIndicators takes the dot count from this array while
	 * the adapter takes the page count from imageIds, so both must keep the same length (five).
	 */
	private int[] textIds = new int[] {
			R.string.clone_capture_help_video,R.string.clone_capture_help_new_step0,
			R.string.clone_capture_help_new_step1, R.string.clone_capture_help_new_step2,
			R.string.clone_capture_help_new_step3};
	/**
	 * Page images, parallel to textIds; entry 0 is the tappable tutorial image.
	 */
	private int[] imageIds = new int[] {
			R.mipmap.photo_video_clone, R.drawable.clone_photo_01, R.drawable.clone_photo_02,
			R.drawable.clone_photo_03,  R.drawable.clone_photo_04};

	private Context context;
	private CaptureView.Mode mode;

	/**
	 * Each instance owns its own arrays, so these VIDEO overrides affect only this guide, and a
	 * later CAPTURE guide still gets the default pages.
	 */
	private CaptureGuide(Context context, CaptureView.Mode mode) {
		this.context = context;
		this.mode = mode;
		if (mode == CaptureView.Mode.VIDEO) {
			textIds[0] = R.string.customized_video_tutorials;
			textIds[3] = R.string.clone_video_help_new_step2;
			imageIds[0] = R.mipmap.photo_video_clone_pro;
			imageIds[3] = R.drawable.ic_clone_photo_03;
		}
	}

	private View closeButton;
	private SafetyViewPager viewPager;
	private LinearLayout indicatorLayout;

	public static CaptureGuide create(Context context, CaptureView.Mode mode) {
		return new CaptureGuide(context, mode);
	}

	public void bind(View helperLayout) {
		closeButton = helperLayout.findViewById(R.id.clone_i_know);
		// Hidden until the last page is selected; nothing in this class hides it again once it is
		// shown.
		closeButton.setVisibility(View.INVISIBLE);

		viewPager = (SafetyViewPager)helperLayout.findViewById(R.id.vp_clone_guides_layout);
		indicatorLayout = (LinearLayout)helperLayout.findViewById(R.id.ll_clone_guide_layout);
		// Adds the dots with the first one already selected, since the page-change listener is not
		// called for the initially shown page.
		addIndicators();
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				// 切换指示灯
				int indicatorCount = indicatorLayout.getChildCount();
				// Repaints every dot so that only the one at the selected position is highlighted;
				// this relies on dot i matching page i.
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
					closeButton.setVisibility(View.VISIBLE);
				}

				// Logs one stats event per page change, using one event code for CAPTURE and
				// another for any other mode.
				StatsReporter.report(
						mode == CaptureView.Mode.CAPTURE ?
								26006 :
								26506);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Builds one 10dp square dot per entry of textIds, with a 4dp gap on its right, converting the
	 * sizes to pixels against the application context.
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

	/**
	 * Reports the tap with 1 for VIDEO mode and 0 otherwise, then asks the system to open the
	 * tutorial video link for that mode.
	 */
	private void openTutorialUrl() {
		StatsReporter.report(26504,
				mode == CaptureView.Mode.VIDEO ? 1L : 0L);

		try {
            Uri uri = Uri.parse(CaptureView.Mode.VIDEO == mode? "https://www.youtube.com/watch?v=g6bnRHkLPK4&feature=youtu.be" :"https://www.youtube.com/watch?v=37XRpbMj62Q");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// If no installed app can handle the link, the exception is swallowed and nothing
			// happens.
			context.startActivity(intent);
		} catch (ActivityNotFoundException ignore) {}
	}

	/**
	 * Inflates a fresh page view on each instantiateItem and removes it in destroyItem; the page
	 * view itself serves as the key object.
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageIds.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pos) {
			LayoutInflater inflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemLayout = inflater.inflate(R.layout.item_clone_guide, container, false);

			AppCompatImageView imageView = (AppCompatImageView)itemLayout.findViewById(R.id.iv_clone_guide_item);
			TextView itemTextView = (TextView)itemLayout.findViewById(R.id.tv_clone_guide_item);
			TextView itemCautionTextView = (TextView)itemLayout.findViewById(R.id.tv_clone_guide_item_caution);

			imageView.setImageResource(imageIds[pos]);
			// Only the first page's image is clickable, and a click opens the tutorial.
			if (pos == 0) {
				imageView .setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openTutorialUrl();
					}
				});
			}
			itemTextView.setText(textIds[pos]);
			// The third page (position 2) is the only one that shows the caution line; other pages
			// hide it with GONE so it takes no space.
			if (pos == 2) {
				itemCautionTextView.setVisibility(View.VISIBLE);
			} else {
				itemCautionTextView.setVisibility(View.GONE);
			}

			container.addView(itemLayout);
			return itemLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
