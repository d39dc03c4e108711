/*
 * Shows a VIP guide popup that reports event 29015 when created. Close finishes it with an exit
 * animation, while the get-now button reports 29016, opens the subscription screen with false and
 * then finishes.
 */
package com.qihoo.mm.camera.ui.vip;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class VipGuideDialogActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_guide_dialog_layout);
        StatsReporter.report(29015);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.guide_close_button).setOnClickListener(this);
        findViewById(R.id.vip_git_now).setOnClickListener(this);
        findViewById(R.id.vip_guide_image);
        // setElevation exists only from API 21, so older devices show the root view with no
        // shadow.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View rootView = findViewById(R.id.root_view);
            rootView.setElevation(ScreenUtil.dpToPx(this,10.0f));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_close_button:
                finish();
                // Called after finish so the exit animation applies to this close; 0 means no
                // enter animation for the screen beneath.
                overridePendingTransition(0,R.anim.out_from_top);
                break;
            case R.id.vip_git_now:
                StatsReporter.report(29016);
                IntentLauncher.startVipSubscribe(this,false);
                finish();
                break;
        }

    }
}
