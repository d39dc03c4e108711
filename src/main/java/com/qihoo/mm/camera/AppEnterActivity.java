package com.qihoo.mm.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher screen. It shows nothing: it hands the "from" it was started with to HomeActivity as
 * "extra_from" and finishes. Without a "from" HomeActivity picks its own default.
 */
public class AppEnterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, HomeActivity.class);
        if (getIntent().hasExtra("from")) {
            intent.putExtra("extra_from", getIntent().getIntExtra("from", 1));
        }
        startActivity(intent);
        finish();
    }
}
