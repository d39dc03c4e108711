/*
 * Creates an AbsDialog without a body and lets callers add one afterwards. addContent places the
 * view in the content frame and hides the message text. inflateContent inflates a layout and
 * passes it to addContent. Both return the view so callers can look up its children.
 */
package com.qihoo.mm.camera.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SimpleDialog extends AbsDialog {
	public SimpleDialog(Context context) {
		super(context);
	}

	@Override
	protected View createBodyView() {
		return null;
	}

	public View inflateContent(int layoutResId) {
		// Inflated with a null parent, so the view has no layout params and receives the content
		// frame's defaults when added.
		return addContent(LayoutInflater.from(getContext()).inflate(layoutResId, null));
	}

	public View addContent(View bodyView) {
		DialogContainer dialogContainer = getDialogView();
		View messageTextView = dialogContainer.getMessageTextView();
		ViewGroup contentView = dialogContainer.getContentView();

		// Each call appends, so two calls stack two bodies in the frame. The view is returned even
		// when it was not added.
		if (bodyView != null && contentView != null) {
			contentView.addView(bodyView);
			if (messageTextView != null) {
				messageTextView.setVisibility(View.GONE);
			}
			contentView.setVisibility(View.VISIBLE);
		}
		return bodyView;
	}
}
