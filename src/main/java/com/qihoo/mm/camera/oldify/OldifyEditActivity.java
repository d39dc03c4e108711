/*
 * Hosts a two-step editing flow: an adjust fragment for face anchors, then an effect fragment,
 * both swapped into the same container. It shares the OldifyManager singleton with its fragments
 * through EffectHost. Any fragment action moves the flow to the effect step with the fragment's
 * bundle plus the source value. The input picture is deleted when the activity finishes or is
 * destroyed, unless the source is 2.
 */
package com.qihoo.mm.camera.oldify;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.fragment.utils.FragmentAction;
import com.qihoo.mm.camera.utils.FileUtils;

public class OldifyEditActivity extends BaseActivity implements EffectHost {
    /**
     * Argument keys shared with the fragments, which read them back from their arguments.
     */
    static String pictureFromKey = "picture_from";
    static String picturePathKey = "picture_path";
    static String anchorInfoKey = "anchor_info";

    private String picturePath;
    private int fromSource;
    private com.evrovo.xcamera.oldify.OldifyManager filterProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);

        if (readExtras(getIntent()) == false) {
            finish();
        } else {
            setContentView(R.layout.activity_oldify_edit);
            initProcessor();
            showAdjustStep();
        }
    }

    private void initProcessor() {
        filterProcessor = com.evrovo.xcamera.oldify.OldifyManager.getInstance();
    }

    private boolean readExtras(Intent intent) {

        fromSource = intent.getIntExtra("extras_from", 0);
        picturePath = intent.getStringExtra("extras_picture_path");

        return true;
    }


    void showAdjustStep() {
        StatsReporter.report(28008);
        // 这里放人脸的矫正，获取AnchorInfo后传入
        Bundle bundle = new Bundle();
        bundle.putString(picturePathKey, picturePath);
        bundle.putInt(pictureFromKey, fromSource);
        switchFragment("adjust", bundle);
    }


    /**
     * The incoming bundle already holds the anchor info and image size from the adjust step; only
     * the source is added here.
     */
    void showEffectStep(Bundle bundle) {
        bundle.putInt(pictureFromKey, fromSource);
        switchFragment("effect", bundle);
    }

    private void switchFragment(String tag, Bundle bundle) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment already registered under the tag is reused with its existing arguments, so
        // the new bundle reaches only newly created fragments.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (null==fragment) {
            if ("effect".equals(tag)) {
                fragment = new OldifyEffectFragment();
                fragment.setArguments(bundle);
            } else if ("adjust".equals(tag)) {
                fragment = new OldifyAdjustFragment();
                fragment.setArguments(bundle);
            }
        }
        transaction.replace(R.id.oldify_root, fragment, tag);
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public com.evrovo.xcamera.oldify.OldifyManager getEffectProcessor () {
        return filterProcessor;
    }

    @Override
    public void onFragmentAction(FragmentAction action, Bundle param) {
        // Every action, whatever its type, leads to the effect step.
        super.onFragmentAction(action, param);
        showEffectStep(param);
    }

    @Override
    public void finish() {
        deleteTempPicture();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        filterProcessor.release();
        deleteTempPicture();
        super.onDestroy();
    }

    private void deleteTempPicture() {
        // 临时图片
        if (fromSource != 2 && FileUtils.fileExists(picturePath)) {
            FileUtils.deleteFile(picturePath);
        }
    }

}
