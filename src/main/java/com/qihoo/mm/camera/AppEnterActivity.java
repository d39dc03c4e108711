package com.qihoo.mm.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.mm.camera.config.AppInit;
import com.qihoo360.mobilesafe.share.SharedPrefs;

/**
 * The launcher screen. It shows nothing: it hands the "from" it was started with to HomeActivity as
 * "extra_from" and finishes. Without a "from", the start page chosen in the settings: the camera
 * page (0) when it is the camera, else HomeActivity's own default.
 */
public class AppEnterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, HomeActivity.class);
        if (getIntent().hasExtra("from")) {
            intent.putExtra("extra_from", getIntent().getIntExtra("from", 1));
        } else if (SharedPrefs.getInt(this, "key_settings_homepage_switch", AppInit.getInt("tag_hompage_config", "key_homepage", 1)) == 0) {
            intent.putExtra("extra_from", 0);
        }
        startActivity(intent);
        finish();
    }
}
