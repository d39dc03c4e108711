package com.qihoo.mm.camera.ui.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.PackageUtils;

/**
 * The About screen: the app's name and version.
 */
public class AboutUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ((TextView) findViewById(R.id.about_version)).setText(
                localeManager.getString(R.string.about_version, PackageUtils.getVersionName(this, getPackageName())));
    }

    @Override
    protected void refreshTitle() {
        super.refreshTitle();
        setTitleText(R.string.about_title);
    }
}
