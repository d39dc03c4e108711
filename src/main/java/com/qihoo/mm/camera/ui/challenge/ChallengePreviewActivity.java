package com.qihoo.mm.camera.ui.challenge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;

/**
 * One challenge photo full screen: the big image (the small one shows while it loads), its name
 * and its likes.
 */
public class ChallengePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_preview_layout);
        Intent intent = getIntent();
        ImageView preview = (ImageView) findViewById(R.id.challenge_preview_img);
        ImageView placeholder = (ImageView) findViewById(R.id.challenge_preview_placeholder);
        ((TextView) findViewById(R.id.challenge_preview_name)).setText(intent.getStringExtra("extra_img_name"));
        ((TextView) findViewById(R.id.challenge_preview_like)).setText(intent.getStringExtra("extra_like_num"));
        Glide.with(this).load(intent.getStringExtra("extra_placeholder_url")).into(placeholder);
        Glide.with(this).load(intent.getStringExtra("extra_img_url")).into(preview);
        findViewById(R.id.challenge_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
