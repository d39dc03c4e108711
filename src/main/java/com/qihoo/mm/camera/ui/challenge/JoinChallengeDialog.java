/*
 * Shows a challenge-invite dialog whose text is built from a theme name passed in the fragment
 * arguments, with a close icon that dismisses it. onCreate sets the untitled style, reads the
 * "theme_name" argument and reports a stats event. onCreateView then sizes the window to full
 * width and formats the text from that saved name, so the argument must already be read. Every
 * dismissal, however it happens, is forwarded to the optional DismissListener.
 */
package com.qihoo.mm.camera.ui.challenge;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.qihoo.mm.camera.BaseDialogFragment;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;

public class JoinChallengeDialog extends BaseDialogFragment {

    private ImageView deleteButton;
    private LocaleTextView shareText;
    private DismissListener dismissListener;
    private String themeName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.App_Dialog);
        // The caller must set an arguments bundle, or this line throws; a missing key leaves
        // themeName null, and that null is then formatted into the text.
        themeName = getArguments().getString("theme_name");
        StatsReporter.report(25046);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // Outside taps no longer close the dialog, which leaves the close icon as the visible way
        // out.
        getDialog().setCanceledOnTouchOutside(false);
        View rootView = inflater.inflate(R.layout.join_challenge_layout, (ViewGroup) window.findViewById(android.R.id.content), false);
        // A color value of 0 is fully transparent, so the window draws no background of its own
        // around the inflated layout.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setBackgroundColor(getResources().getColor(R.color.transparent));
        deleteButton = (ImageView) rootView.findViewById(R.id.iv_delete);
        shareText = (LocaleTextView) rootView.findViewById(R.id.take_share);
        // themeName fills the placeholder of the localized take_challenge string.
        shareText.setText(LocaleManager.getInstance().getString(R.string.take_challenge, new Object[]{themeName}));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    interface DismissListener {
        void onDismissed();
    }
}
