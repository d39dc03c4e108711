package com.qihoo.mm.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.mm.camera.lockscreen.helper.LockScreenHelper;
import com.qihoo.mm.camera.lockscreen.ui.ChargingSettingActivity;

/**
 * The home screen's second ask to turn the lock (charging) screen on, shown once.
 */
public class HomeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LockScreenHelper.setGuideShown(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.home_dialog_lock_screen_title)
                .setMessage(R.string.home_dialog_lock_screen_message)
                .setPositiveButton(R.string.home_dialog_lock_screen_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getActivity(), ChargingSettingActivity.class));
                    }
                })
                .setNegativeButton(R.string.home_dialog_later, null)
                .create();
    }
}
