/*
 * Inflates the standard dialog layout into a FrameLayout and drives its title, icon, message,
 * content frame and button bar. Button calls are forwarded to the bar found by id in the layout.
 * Title and message setters mainly switch visibility. A non-empty message shows the message text
 * and hides the content frame; an empty one does the reverse. On attach, the view's width is set
 * to the screen width minus 40dp.
 */
package com.qihoo.mm.camera.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.widget.ImageView.RemoteImageView;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class DialogView extends FrameLayout implements DialogContainer {

	private final LocaleManager localeManager = LocaleManager.getInstance();
	private final Context context;

	private LocaleTextView titleView;
	private LocaleTextView messageView = null;
	private RemoteImageView iconView = null;
	/**
	 * Found by id and cast, so the layout's view with that id must implement DialogButtonHost, as
	 * DialogButtons does.
	 */
	private DialogButtonHost buttonsBar = null;
	private View titleContent = null;
	private CheckBox checkBox = null;

	public DialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.dialog, this);
		bindViews();
	}

	public DialogView(Context context) {
		this(context, null);
	}

	@Override
	public void setButtonOnClickListener(View.OnClickListener... listeners) {
		buttonsBar.setButtonOnClickListener(listeners);
	}

	@Override
	public void setButtonText(int... resIds) {
		buttonsBar.setButtonText(resIds);
	}

	@Override
	public void setButtonText(CharSequence... texts) {
		buttonsBar.setButtonText(texts);
	}

	@Override
	public void setButtonTextColor(int... colorIds) {
		buttonsBar.setButtonTextColor(colorIds);
	}

	private void bindViews() {
		buttonsBar = (DialogButtonHost) findViewById(R.id.btns_bar);
		titleView = (LocaleTextView) findViewById(R.id.dialog_title_textview);
		messageView = (LocaleTextView) findViewById(R.id.dialog_message_textview);
		iconView = (RemoteImageView) findViewById(R.id.dialog_title_iconview);
		titleContent = findViewById(R.id.dialog_title_content);
		checkBox = (CheckBox) findViewById(R.id.dialog_checkbox);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Expects FrameLayout params from the parent, or the cast fails. For example, on a 1080px
		// screen where 40dp is 120px, the width becomes 960px.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.width = ScreenUtil.getScreenWidth(context) - ScreenUtil.dpToPx(context, 40.0F);
		this.setLayoutParams(lp);
	}

	@Override
	public FrameLayout getContentView() {
		// Looked up on every call rather than cached. It is null if the layout lacks the id, and
		// callers check for that.
		return (FrameLayout) findViewById(R.id.dialog_content);
	}

	@Override
	public void setDialogTitle(int resId) {
		// Resource ids are resolved through LocaleManager, so the title follows the app's chosen
		// language.
		setDialogTitle(localeManager.getString(resId));
	}

	@Override
	public void setDialogTitle(CharSequence text) {
		// The title view hides only when the text is empty and the icon is already hidden. With a
		// visible icon, an empty title still shows.
		if (TextUtils.isEmpty(text) && iconView.getVisibility() == GONE) {
			titleView.setVisibility(View.GONE);
		}
		else {
			titleView.setLocalText(text);
			titleView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setDialogMessage(int resId) {
		setDialogMessage(localeManager.getString(resId));
	}

	@Override
	public void setDialogMessage(CharSequence message) {
		FrameLayout contentFrame = getContentView();
		// Message and content frame are mutually exclusive, so an empty message reveals any
		// attached body.
		if (TextUtils.isEmpty(message)) {
			messageView.setVisibility(GONE);
			if (contentFrame != null) {
				contentFrame.setVisibility(View.VISIBLE);
			}
		}
		else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setLocalText(message);
			if (contentFrame != null) {
				contentFrame.setVisibility(View.GONE);
			}
		}
	}

	private void setDialogIcon(Drawable drawable) {
		// Mirrors the title rule: the icon hides only when there is no drawable and the title is
		// hidden.
		if (drawable == null && titleView.getVisibility() == GONE) {
			iconView.setVisibility(GONE);
		}
		else {
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageDrawable(drawable);
		}
	}

	@Override public LocaleTextView getMessageTextView() {
		return messageView;
	}

	public enum IconType {APK, PACKAGE, URL}

	public enum Style {TRANSPARENT}
}
