package com.qihoo.mm.camera.applock.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.applock.helper.AppNameHelper;
import com.qihoo.mm.camera.dialog.SimpleDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells which apps were just locked: a header icon and their names under the message.
 */
public class LockSuccessDialog extends SimpleDialog {
    private final ImageView headerIcon;
    private final TextView appsView;

    public LockSuccessDialog(Context context) {
        super(context);
        inflateContent(R.layout.applock_lock_success_dialog);
        headerIcon = (ImageView) findViewById(R.id.header_icon);
        appsView = (TextView) findViewById(R.id.locked_apps);
    }

    /** The message heads the icon and the locked apps, which stay in view below it. */
    @Override
    public void setDialogMessage(int resId) {
        super.setDialogMessage(resId);
        getDialogView().getContentView().setVisibility(android.view.View.VISIBLE);
    }

    public void setHeaderIcon(int resId) {
        headerIcon.setImageResource(resId);
    }

    public void setLockedApps(List<String> packages) {
        List<String> names = new ArrayList<>();
        for (String pkg : packages) {
            names.add(AppNameHelper.getAppName(getContext(), pkg));
        }
        appsView.setText(android.text.TextUtils.join(", ", names));
    }
}
