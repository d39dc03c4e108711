/*
 * Shows a download dialog that hosts ad views. The constructor replaces the standard dialog layout
 * with an ad layout sized to the screen width, wires the close icon to cancel, and disables
 * closing by an outside tap. Callers add ad views with addAdView. The container is emptied when
 * the window detaches.
 */
package com.qihoo.mm.camera.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class AdDownloadDialog extends AbsDialog {
	private FrameLayout adContainer;
	private ImageView closeButton;

	public AdDownloadDialog(Context context) {
		super(context);
		// setContentView below replaces the DialogView installed by AbsDialog, so inherited title,
		// message and button setters address a view that is no longer on screen.
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_download_ad, null);
		int screenWidth = ScreenUtil.getScreenWidth(context);
		// Width is the screen width in pixels, and height wraps the content.
		setContentView(contentView, new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		closeButton = (ImageView) findViewById(R.id.dlg_down_ad_close);
		adContainer = (FrameLayout) findViewById(R.id.dlg_down_ad_container);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel, not dismiss, so any cancel listener fires before the dialog closes.
				cancel();
			}
		});
		setCanceledOnTouchOutside(false);

		Drawable okIcon = AppContextHolder.getContext().getDrawable(R.drawable.ic_ad_ok);
		Drawable closeIcon = AppContextHolder.getContext().getDrawable(R.drawable.ic_close);

		LocaleTextView headerText = (LocaleTextView) findViewById(R.id.dlg_down_ad_header_icon);
		headerText.setCompoundDrawablesWithIntrinsicBounds(null, okIcon, null, null);
		closeButton.setImageDrawable(closeIcon);
	}

	@Override
	protected View createBodyView() {
		// No body, because the content is replaced wholesale in the constructor.
		return null;
	}

	public void addAdView(View view) {
		adContainer.addView(view);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the ad views on detach, so the container is empty if the dialog is shown again.
		adContainer.removeAllViews();
	}
}
