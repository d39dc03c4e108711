package com.qihoo.mm.camera.lockscreen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.qihoo.mm.camera.R;
import com.seltarix.lockscreen.util.SmartSwitches;

/**
 * Offers to turn the charging screen (smart lock) on; closes however the answer is given.
 */
public class SmartLockGuideDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(R.string.smart_lock_title)
                .setMessage(R.string.smart_lock_guide_message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SmartSwitches.setSmartLockEnabled(true);
                    }
                })
                .setNegativeButton(R.string.later, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
