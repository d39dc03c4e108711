package com.qihoo.mm.camera.v5;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.dialog.AbsDialogActivity;

/**
 * The update prompt: with UPDATE_TYPE 1 it offers the new version and its notes, and "Update"
 * starts the download; otherwise it says the app is up to date.
 */
public class UpdatedDialog extends AbsDialogActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle info = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        if (info.getInt("UPDATE_TYPE") == 1) {
            setDialogTitle(localeManager.getString(R.string.update_new_version, info.getString("app_version", "")));
            setDialogMessage(info.getString("app_desc", ""));
            setButtonText(R.string.update_later, R.string.notify_button_update);
            setButtonOnClickListener(close, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent download = new Intent(UpdatedDialog.this, UpdateDownloadUIService.class)
                            .putExtra("is_silent", false).putExtra("uiforce", info.getBoolean("uiforce"))
                            .putExtra("url", info.getString("url")).putExtra("md5", info.getString("md5"))
                            .putExtra("force", info.getString("force")).putExtra("app_version", info.getString("app_version"));
                    startService(download);
                    finish();
                }
            });
        } else {
            setDialogTitle(R.string.settings_app_update);
            setDialogMessage(localeManager.getString(R.string.update_latest));
            setButtonText(R.string.ok);
            setButtonOnClickListener(close);
        }
    }

    @Override
    protected View createBodyView() {
        return null;
    }
}
