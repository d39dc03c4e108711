/*
 * Hosts the boost result screen. The activity turns on status-bar tint, drops the title bar and
 * inflates its layout. It then places a BoostResultFragment in the result container and hands it
 * any intent extras as arguments, so the fragment can read its launch source.
 */
package com.qihoo.mm.camera.optimization;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.meldabex.adv.help.entity.AdvData;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.optimization.view.BoostResultFragment;

import java.util.ArrayList;
import java.util.List;

public class BoostFunctionActivity extends BaseActivity implements View.OnClickListener {
    public static String extraFromKey = "EXTRA_FROM";
    public static int fromBoost = 1;
    public static int fromResult = 2;

    private int revealDuration = 550;
    private int slideDuration = 150;
    private boolean hasAdData = true;

    private boolean finished = false;

    private int resultState = 0;

    private List<AdvData> advDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = true;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boost_activity_result);
        BoostResultFragment fragment = new BoostResultFragment();
        if (getIntent() != null && getIntent().getExtras() != null) { // 需要跳转数据
            Bundle extras = new Bundle();
            // The fragment gets a new Bundle holding every intent extra, including EXTRA_FROM,
            // which it reads as its launch source.
            extras.putAll(getIntent().getExtras()); // 把意图传过来的数据交给fragment
            fragment.setArguments(extras);
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.result_container, fragment);
        // commitAllowingStateLoss lets the replace go through even after state was saved; the
        // change is then not part of that saved state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
    }
}
