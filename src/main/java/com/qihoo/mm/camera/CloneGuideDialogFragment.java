package com.qihoo.mm.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.qihoo.mm.camera.ui.IntentLauncher;

/**
 * Shown from the home Clone Pro tile while Clone Pro is still locked (not VIP, installed less
 * than 7 days): it tells how to unlock it and offers VIP, or the plain clone tool.
 */
public class CloneGuideDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.clone_pro_guide_title)
                .setMessage(R.string.clone_pro_guide_message)
                .setPositiveButton(R.string.clone_pro_guide_vip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentLauncher.startVip(getActivity());
                    }
                })
                .setNegativeButton(R.string.clone_pro_guide_clone, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentLauncher.startClone(getActivity(), 1);
                    }
                })
                .create();
    }
}
