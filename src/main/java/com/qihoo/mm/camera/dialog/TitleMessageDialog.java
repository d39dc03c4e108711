/*
 * Adds title and message setters, each taking text or a string resource id, to the button
 * contract, so one type covers a whole dialog.
 */
package com.qihoo.mm.camera.dialog;

public interface TitleMessageDialog extends DialogButtonHost {
	void setDialogTitle(CharSequence text);

	void setDialogTitle(int resId);

	void setDialogMessage(CharSequence message);

	void setDialogMessage(int resId);
}
