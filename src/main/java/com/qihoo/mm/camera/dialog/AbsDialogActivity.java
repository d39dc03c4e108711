/*
 * Gives an activity the same dialog look as AbsDialog. onCreate builds a DialogView, makes it the
 * activity content and attaches the subclass's body view. The title, message and button methods
 * all delegate to that view, so none of them may run before onCreate. A body keeps the layout
 * params it already carries; otherwise it gets createContentParams.
 */
package com.qihoo.mm.camera.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qihoo.mm.camera.applock.ui.BaseSimpleActivity;
import com.qihoo.mm.camera.locale.LocaleManager;

public abstract class AbsDialogActivity extends BaseSimpleActivity implements TitleMessageDialog {
	/**
	 * Holds the application context, not the activity; it is null until onCreate.
	 */
	protected Context context;
	protected LocaleManager localeManager = LocaleManager.getInstance();
	/**
	 * Null until onCreate assigns it, so the delegating setters throw if called earlier.
	 */
	private DialogView dialogView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getApplicationContext();
		// The view is built from the application context stored above rather than from this
		// activity.
		dialogView = new DialogView(context);
		setContentView(dialogView);
		attachContent();
	}

	@Override
	public void setButtonOnClickListener(View.OnClickListener... listeners) {
		dialogView.setButtonOnClickListener(listeners);
	}

	@Override
	public void setButtonText(int... resIds) {
		dialogView.setButtonText(resIds);
	}

	@Override
	public void setButtonText(CharSequence... texts) {
		dialogView.setButtonText(texts);
	}

	@Override
	public void setButtonTextColor(int... colorIds) {
		dialogView.setButtonTextColor(colorIds);
	}

	private void attachContent() {
		View bodyView = createBodyView();
		View messageTextView = dialogView.getMessageTextView();
		ViewGroup contentView = dialogView.getContentView();

		// A null body or a missing content frame leaves the dialog showing its message as before.
		if (bodyView != null && contentView != null) {
			// Params set on the body before it was returned, for example by inflating against a
			// parent, are kept.
			ViewGroup.LayoutParams contentLayoutParams = bodyView.getLayoutParams();
			if (contentLayoutParams != null) {
				contentView.addView(bodyView, contentLayoutParams);
			}
			else {
				contentView.addView(bodyView, createContentParams());
			}
			if (messageTextView != null) {
				messageTextView.setVisibility(View.GONE);
			}
			contentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Default for a body without params: full width, wrapped height, centred vertically in the
	 * frame. Subclasses may override it.
	 */
	protected FrameLayout.LayoutParams createContentParams() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		return layoutParams;
	}

	protected abstract View createBodyView();

	@Override
	public void setDialogTitle(CharSequence text) {
		dialogView.setDialogTitle(text);
	}

	@Override
	public void setDialogTitle(int resId) {
		dialogView.setDialogTitle(resId);
	}

	@Override
	public void setDialogMessage(CharSequence message) {
		dialogView.setDialogMessage(message);
	}

	@Override
	public void setDialogMessage(int resId) {
		dialogView.setDialogMessage(resId);
	}
}
