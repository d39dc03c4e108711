/*
 * Lays out a dialog button bar in one of two forms: a single button, or a horizontal pair.
 * setButtonText chooses the form from the text count and stores the texts.
 * setButtonOnClickListener stores the listeners but binds them only once texts exist.
 * setButtonText re-runs the binding, so the two calls work in either order. Position 0 of texts,
 * listeners and colors goes to the right button of the pair, and position 1 to the left.
 */
package com.qihoo.mm.camera.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.widget.material.MaterialRippleButton;

public class DialogButtons extends FrameLayout implements DialogButtonHost {

	private final LocaleManager localeManager = LocaleManager.getInstance();

	private MaterialRippleButton leftButton;
	private MaterialRippleButton rightButton;
	private MaterialRippleButton singleButton;
	private View horizontalBar;
	private View singleBar;

	/**
	 * Null until texts are set; its length decides which buttons the listeners bind to.
	 */
	private CharSequence[] buttonTexts = null;
	/**
	 * Kept so a later setButtonText can rebind the same listeners to the new button layout.
	 */
	private View.OnClickListener[] clickListeners = null;

	public DialogButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.dialog_btns, this);
		bindViews();
	}

	private void bindViews() {
		leftButton = (MaterialRippleButton) findViewById(R.id.btn_horizontal_left);
		rightButton = (MaterialRippleButton) findViewById(R.id.btn_horizontal_right);
		singleButton = (MaterialRippleButton) findViewById(R.id.btn_single);
		singleBar = findViewById(R.id.btns_bar_single);
		horizontalBar = findViewById(R.id.btns_bar_horizontal);
	}

	@Override
	public void setButtonText(int... resIds) {
		CharSequence[] texts = new CharSequence[resIds.length];
		for (int i = 0; i < resIds.length; i++) { /** 适配语言 **/
			texts[i] = localeManager.getString(resIds[i]);
		}
		setButtonText(texts);
	}

	@Override
	public void setButtonOnClickListener(View.OnClickListener... listeners) {
		View.OnClickListener left = null, right = null;

		this.clickListeners = listeners;

		// Without texts the listeners are only stored; setButtonText calls back here once texts
		// arrive.
		if (buttonTexts == null) {
			return;
		}

		// Every button is disabled first, so a button with no listener stays inert. For example,
		// with two texts and listeners {null, l}, the right button stays off and the left one is
		// enabled.
		leftButton.setEnabled(false);
		rightButton.setEnabled(false);
		singleButton.setEnabled(false);

		leftButton.setClickable(false);
		rightButton.setClickable(false);
		singleButton.setClickable(false);

		// This is the same array as listeners, so a null array leaves all buttons disabled.
		if (clickListeners != null) {
			// With one text, only the first listener is used, and it goes to the single button.
			if (buttonTexts.length == 1) {
				try {
					left = (listeners != null && listeners.length > 0) ? listeners[0] : null;
				}
				catch (ArrayIndexOutOfBoundsException e) {
				}
				if (left != null) {
					singleButton.setEnabled(true);
					singleButton.setClickable(true);
					singleButton.setOnClickListener(listeners[0]);
				}
			}
			else {

				// With two or more texts, a missing index is caught. A single listener therefore
				// enables only the right button.
				try {
					right = listeners[0];
				}
				catch (ArrayIndexOutOfBoundsException e) {
				}
				if (right != null) {
					rightButton.setEnabled(true);
					rightButton.setClickable(true);
					rightButton.setOnClickListener(right);
				}

				try {
					left = listeners[1];
				}
				catch (ArrayIndexOutOfBoundsException e) {
				}
				if (left != null) {
					leftButton.setEnabled(true);
					leftButton.setClickable(true);
					leftButton.setOnClickListener(left);
				}
			}
		}
	}

	@Override
	public void setButtonText(CharSequence... texts) {
		// A null array hides the whole bar and leaves the stored texts unchanged.
		if (texts == null) {
			this.setVisibility(View.GONE);
			return;
		}

		this.buttonTexts = texts;

		this.setVisibility(View.VISIBLE);
		// An empty array shows the bar but changes no button text or bar visibility.
		if (texts.length == 1) {
			horizontalBar.setVisibility(GONE);
			singleBar.setVisibility(View.VISIBLE);
			singleButton.setLocalText(texts[0]);
		}
		else if (texts.length >= 2) {
			singleBar.setVisibility(View.GONE);
			horizontalBar.setVisibility(View.VISIBLE);
			// Texts beyond the second are ignored.
			rightButton.setLocalText(texts[0]);
			leftButton.setLocalText(texts[1]);
		}

		// Rebinds the stored listeners, because the text count may have moved them to other
		// buttons.
		if (clickListeners != null) {
			setButtonOnClickListener(clickListeners);
		}
	}

	@Override
	public void setButtonTextColor(int... colorIds) {
		// Colors map by position, like texts. A 0 entry leaves that button's color unchanged.
		int count = colorIds.length;
		if (count == 1) {
			if (colorIds[0] != 0) {
				singleButton.setTextColor(colorIds[0]);
			}
		}
		else if (count >= 2) {
			if (colorIds[0] != 0) {
				rightButton.setTextColor(colorIds[0]);
			}
			if (colorIds[1] != 0) {
				leftButton.setTextColor(colorIds[1]);
			}
		}
	}
}
