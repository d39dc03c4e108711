package com.qihoo.mm.camera.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleInfo;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.util.ArrayList;

/**
 * The language list: picking one stores it as the app's language and closes the open screens so
 * they come back in it.
 */
public class LocaleSettingActivity extends BaseActivity {
    private LocaleListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locale_setting);
        ListView list = (ListView) findViewById(R.id.locale_list);
        adapter = new LocaleListAdapter(this, new ArrayList<LocaleInfo>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPrefs.putString(appContext, "language", adapter.getItem(position).locale);
                adapter.refreshLocales();
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("pola.cam.video.android.REBOOT_APP_SCREEN"));
                finish();
            }
        });
    }

    @Override
    protected void refreshTitle() {
        super.refreshTitle();
        setTitleText(R.string.setting_language);
    }
}
